// Stand-in for the Tencent COS Android SDK's CosXmlServiceConfig and its Builder: written from this app's calls.
package com.tencent.cos.xml;

public class CosXmlServiceConfig {

    public static class Builder {
        /**
         * Ignored here, while the SDK uses the region to reach its servers.
         */
        public Builder setRegion(String region) {
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            return this;
        }

        public CosXmlServiceConfig builder() {
            return new CosXmlServiceConfig();
        }
    }
}
