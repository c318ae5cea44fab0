// Stand-in for the Tencent COS Android SDK's CosXmlServiceException (the storage server answered with an error): written from this app's calls.
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {

    public CosXmlServiceException(String message) {
        super(message);
    }
}
