// Stand-in for the Tencent COS Android SDK's BasicLifecycleCredentialProvider: written from this app's calls (asks the subclass for keys on each upload).
package com.tencent.qcloud.core.auth;

import com.tencent.qcloud.core.common.QCloudClientException;

public abstract class BasicLifecycleCredentialProvider implements QCloudCredentialProvider {

    protected abstract QCloudLifecycleCredentials fetchNewCredentials() throws QCloudClientException;

    @Override
    public QCloudLifecycleCredentials getCredentials() throws QCloudClientException {
        // Fetches new keys on every call, while the SDK keeps them until they expire.
        return fetchNewCredentials();
    }
}
