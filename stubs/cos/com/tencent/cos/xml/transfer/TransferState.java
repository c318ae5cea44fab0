// Stand-in for the Tencent COS Android SDK's TransferState: written from this app's calls.
package com.tencent.cos.xml.transfer;

public enum TransferState {
    COMPLETED,
    FAILED
}
