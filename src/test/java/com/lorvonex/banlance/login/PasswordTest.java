/*
 * Tests password login and password reset by clicking from the login entry through the same
 * screens a user would. passwordScreen walks entry, phone login and password login in that order,
 * and login fills both boxes and taps the button. Results are read from the started activity, the
 * stored token and the test server's user record.
 */
package com.lorvonex.banlance.login;

import android.widget.EditText;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.MainActivity;
import com.lorvonex.banlance.activity.login.ForgetPwdActivity;
import com.lorvonex.banlance.activity.login.LoginActivity;
import com.lorvonex.banlance.activity.login.LoginMainActivity;
import com.lorvonex.banlance.activity.login.SetPwdActivity;
import com.lorvonex.banlance.activity.login.login_with_pwd.LoginWithPwdActivity;
import com.lorvonex.banlance.activity.login.verify_code.VerifyCodeActivity;
import com.lorvonex.banlance.server.ServerState;
import com.lorvonex.banlance.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Phone + password login, and the forgotten password, from the login entry. */
public class PasswordTest extends LoginTestBase {

    /**
     * Each step finds the next screen as the activity the previous one started, so the chain fails
     * at the first screen that is not opened.
     */
    private static LoginWithPwdActivity passwordScreen() {
        LoginMainActivity entry = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        clickText(entry.getWindow().getDecorView(), "手机号登录");
        LoginActivity login = startedFrom(entry, LoginActivity.class);
        clickText(login.getWindow().getDecorView(), "密码登录");
        return startedFrom(login, LoginWithPwdActivity.class);
    }

    private static void login(LoginWithPwdActivity screen, String phone, String password) {
        ((EditText) screen.findViewById(R.id.et_phone)).setText(phone);
        ((EditText) screen.findViewById(R.id.et_pwd)).setText(password);
        // settle lets the login request and its answer run before the caller checks.
        screen.findViewById(R.id.tv_login).performClick();
        settle();
    }

    @Test
    public void phoneAndPasswordLogIn() throws Exception {
        ServerState.User u = user("13800000005", "pass88", "1");
        LoginWithPwdActivity screen = passwordScreen();
        savePng(screen.getWindow().getDecorView(), "login-password");
        login(screen, "13800000005", "pass88");
        startedFrom(screen, MainActivity.class);
        // A successful login stores the server's token for that user.
        assertEquals(u.token, UserUtils.getToken());
    }

    @Test
    public void malformedPhoneOrShortPasswordIsRefusedOnTheScreen() {
        user("13800000006", "pass8", "1"); // an old short password the server would still take
        LoginWithPwdActivity screen = passwordScreen();
        // A ten-digit phone is refused with the phone toast.
        login(screen, "1380000000", "pass8");
        assertEquals("请输入正确的手机号码", toast());
        login(screen, "13800000006", "pass8");
        // With a valid phone, a five-character password is refused by the screen's 6-8 length
        // check.
        assertEquals("请输入6-8位数的密码", toast());
        // Neither attempt started a screen or stored a token.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("", UserUtils.getToken());
    }

    @Test
    public void forgottenPasswordIsReplacedWithASmsCode() throws Exception {
        ServerState.User u = user("13800000007", "old111", "0");
        LoginWithPwdActivity screen = passwordScreen();
        clickText(screen.getWindow().getDecorView(), "忘记密码？");
        ForgetPwdActivity forget = startedFrom(screen, ForgetPwdActivity.class);
        ((EditText) forget.findViewById(R.id.et_phone)).setText("13800000007");
        forget.findViewById(R.id.tv_to_vertifycode).performClick();
        settle();
        VerifyCodeActivity verify = startedFrom(forget, VerifyCodeActivity.class);
        // The code the server recorded for the phone is typed into the verify screen, which then
        // opens the set-password screen.
        typeSmsCode(verify, "13800000007");
        SetPwdActivity set = startedFrom(verify, SetPwdActivity.class);
        savePng(set.getWindow().getDecorView(), "login-set-password");
        ((EditText) set.findViewById(R.id.et_pwd)).setText("new222");
        set.findViewById(R.id.tv_setpwd).performClick();
        settle();
        assertEquals("密码设置成功，快去登录吧", toast());
        startedFrom(set, LoginMainActivity.class);
        // The new password replaces the old one in the server's user record.
        assertEquals("new222", u.password);

        LoginWithPwdActivity again = passwordScreen();
        // The old password is now refused and the new one logs in.
        login(again, "13800000007", "old111");
        assertEquals("手机号或密码错误", toast());
        login(again, "13800000007", "new222");
        startedFrom(again, MainActivity.class);
    }
}
