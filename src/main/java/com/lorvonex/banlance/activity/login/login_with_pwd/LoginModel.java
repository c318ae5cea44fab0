/*
 * Contract for a phone-and-password login whose result arrives through ResultCallback.
 */
package com.lorvonex.banlance.activity.login.login_with_pwd;

import com.lorvonex.banlance.base.ResultCallback;

public interface LoginModel {
    void requestLogin(String phone, String password, ResultCallback callback);
}
