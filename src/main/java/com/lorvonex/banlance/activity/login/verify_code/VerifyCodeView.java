/*
 * The presenter reads the phone number and role from the screen, then drives navigation, dialogs,
 * clearing the code input and the loading display through these calls.
 */
package com.lorvonex.banlance.activity.login.verify_code;

/**
 * Operations the verify-code presenter needs from its screen.
 */
public interface VerifyCodeView {
    String getPhone();
    String getRoleType();
    void showBindWxDialog();
    void goToMain();
    void finishPage();
    void goToSetPwd(String phoneCode);
    void showIdentityChoice(String flag, String code);
    void clearCodeInput();
    void showLoading();
    void hideLoading();
}
