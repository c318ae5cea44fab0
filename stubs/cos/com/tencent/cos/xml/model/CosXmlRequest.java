// Stand-in for the Tencent COS Android SDK's CosXmlRequest: written from this app's calls.
package com.tencent.cos.xml.model;

public class CosXmlRequest {
    private final String cosPath;
    private final String srcPath;

    public CosXmlRequest(String bucket, String cosPath, String srcPath) {
        this.cosPath = cosPath;
        this.srcPath = srcPath;
    }

    public String getCosPath() {
        return cosPath;
    }

    public String getSrcPath() {
        return srcPath;
    }
}
