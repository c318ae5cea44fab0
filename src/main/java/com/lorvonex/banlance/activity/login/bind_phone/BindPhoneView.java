/*
 * Screen callbacks the bind-phone presenter reads input from and drives.
 */
package com.lorvonex.banlance.activity.login.bind_phone;

public interface BindPhoneView {
    String getPhone();
    void enableVerifyButton();
    void navigateToVerifyCode();
    void showLoading();
    void hideLoading();
}
