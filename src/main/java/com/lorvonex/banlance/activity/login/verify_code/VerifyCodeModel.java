/*
 * Declares the server calls behind the verify-code screen, namely phone login, phone registration
 * with a role, WeChat binding and code checking, each answering through a ResultCallback.
 */
package com.lorvonex.banlance.activity.login.verify_code;

import com.lorvonex.banlance.base.ResultCallback;

/**
 * 验证码页面M
 * */
public interface VerifyCodeModel{

    void phoneLogin(String phone, String phoneCode, ResultCallback callback);

    void registerByPhone(String phone, String phoneCode, String roleType, ResultCallback callback);

    void bindWxAccount(String phone, String wxAuthCode, String roleType, ResultCallback callback);

    void checkPhoneCode(String telePhone, String phoneCode, ResultCallback callback);
}
