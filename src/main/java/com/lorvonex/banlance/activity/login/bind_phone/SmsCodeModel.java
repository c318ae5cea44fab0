/*
 * Contract for requesting an SMS code, with the result reported through ResultCallback.
 */
package com.lorvonex.banlance.activity.login.bind_phone;

import com.lorvonex.banlance.base.ResultCallback;

public interface SmsCodeModel {
    void requestSmsCode(String phone, ResultCallback callback);
}
