// Stand-in for the Tencent COS Android SDK's SessionQCloudCredentials (temporary keys, times in seconds): written from this app's calls.
package com.tencent.qcloud.core.auth;

public class SessionQCloudCredentials implements QCloudLifecycleCredentials {
    /**
     * Keeps none of its arguments, unlike the SDK class.
     */
    public SessionQCloudCredentials(String secretId, String secretKey, String token, long beginTime, long expiredTime) {
    }
}
