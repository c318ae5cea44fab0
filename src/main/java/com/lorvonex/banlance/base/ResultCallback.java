/*
 * Result contract for RemoteApi: onSuccess carries a result string, while onFailure carries no
 * error details.
 */
package com.lorvonex.banlance.base;

public interface ResultCallback {
    void onSuccess(String s);

    void  onFailure();
}
