/*
 * Input and screen actions the password-login presenter needs from its activity.
 */
package com.lorvonex.banlance.activity.login.login_with_pwd;

public interface LoginWithPwdView {
    String getPhone();
    String getPassword();
    void navigateToMain();
    void showLoading();
    void hideLoading();
}
