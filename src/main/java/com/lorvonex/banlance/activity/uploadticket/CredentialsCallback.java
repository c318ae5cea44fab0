package com.lorvonex.banlance.activity.uploadticket;

import com.lorvonex.banlance.bean.Credentials;
import com.lorvonex.banlance.base.ResultCallback;

/**
 * Hands the bucket name and credentials to the uploader, with a callback for the result.
 */
public interface CredentialsCallback {
    void onCredentials(String bucketName, Credentials credentials, ResultCallback callback);
}
