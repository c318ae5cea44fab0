package com.lorvonex.banlance.activity.uploadlottery;

import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.bean.Credentials;

/**
 * Contract for turning a credential response into a Credentials object and for fetching one given
 * the last cached value.
 */
public interface CredentialCallback {
    void handleCredentials(String response, Credentials data, ResultCallback callback);
    void fetchCredentials(String lastCredential, ResultCallback callback);
}
