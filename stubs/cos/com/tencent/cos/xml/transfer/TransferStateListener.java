// Stand-in for the Tencent COS Android SDK's TransferStateListener: written from this app's calls.
package com.tencent.cos.xml.transfer;

public interface TransferStateListener {

    void onStateChanged(TransferState state);
}
