// Stand-in for the Tencent COS Android SDK's TransferConfig and its Builder: written from this app's calls.
package com.tencent.cos.xml.transfer;

public class TransferConfig {

    public static class Builder {

        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}
