// Stand-in for the Tencent COS Android SDK's CosXmlSimpleService: written from this app's calls (holds the credential provider and the HTTP client).
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.qcloud.core.auth.QCloudCredentialProvider;

import okhttp3.OkHttpClient;

public class CosXmlSimpleService {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final QCloudCredentialProvider credentialProvider;

    /**
     * Context and config are ignored here, unlike in the SDK.
     */
    public CosXmlSimpleService(Context context, CosXmlServiceConfig config, QCloudCredentialProvider credentialProvider) {
        this.credentialProvider = credentialProvider;
    }

    public QCloudCredentialProvider getCredentialProvider() {
        return credentialProvider;
    }

    public OkHttpClient getHttpClient() {
        return CLIENT;
    }
}
