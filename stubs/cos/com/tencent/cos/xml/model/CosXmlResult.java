// Stand-in for the Tencent COS Android SDK's CosXmlResult: written from this app's calls.
package com.tencent.cos.xml.model;

public class CosXmlResult {
    public int httpCode;
    public String httpMessage;

    public String printResult() {
        return httpCode + " " + httpMessage;
    }
}
