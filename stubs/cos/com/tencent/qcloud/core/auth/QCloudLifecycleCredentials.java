// Stand-in for the Tencent COS Android SDK's QCloudLifecycleCredentials: written from this app's calls.
package com.tencent.qcloud.core.auth;

public interface QCloudLifecycleCredentials {
}
