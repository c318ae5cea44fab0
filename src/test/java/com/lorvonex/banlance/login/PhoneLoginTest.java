/*
 * Tests SMS-code login: a known phone logs in, an unknown phone registers by binding WeChat and
 * choosing a role, and a wrong code clears the boxes before a resend. Each test has the login
 * screen request a code, reads that code from the server state and types it into the verify screen
 * through typeSmsCode. The last test switches animation speed and frame pausing around the resend,
 * so the countdown can be seen running and then ended.
 */
package com.lorvonex.banlance.login;

import android.animation.ValueAnimator;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.MainActivity;
import com.lorvonex.banlance.activity.login.LoginActivity;
import com.lorvonex.banlance.activity.login.LoginMainActivity;
import com.lorvonex.banlance.activity.login.verify_code.VerifyCodeActivity;
import com.lorvonex.banlance.server.ServerState;
import com.lorvonex.banlance.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Phone + SMS code login from the login entry. */
public class PhoneLoginTest extends LoginTestBase {

    @Test
    public void knownPhoneLogsInWithSmsCode() throws Exception {
        ServerState.User u = user("13800000001", "abc123", "1");
        LoginMainActivity entry = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        clickText(entry.getWindow().getDecorView(), "手机号登录");
        LoginActivity login = startedFrom(entry, LoginActivity.class);
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        // The tap sends the code request, and settle lets its answer open the verify screen.
        login.findViewById(R.id.tv_to_vertifycode).performClick();
        settle();
        VerifyCodeActivity verify = startedFrom(login, VerifyCodeActivity.class);
        savePng(verify.getWindow().getDecorView(), "login-verify-code");
        typeSmsCode(verify, "13800000001");
        startedFrom(verify, MainActivity.class);
        assertEquals(u.token, UserUtils.getToken());
        // The stored role flag comes from the server record created with 1.
        assertEquals("1", UserUtils.getIsShopOwner());
    }

    @Test
    public void unknownPhoneRegistersByBindingWeChatAndChoosingARole() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13900000002");
        login.findViewById(R.id.tv_to_vertifycode).performClick();
        settle();
        VerifyCodeActivity verify = startedFrom(login, VerifyCodeActivity.class);
        typeSmsCode(verify, "13900000002");
        // An unknown phone gets a bind dialog instead of a login.
        assertTrue(dialogTexts().toString(), dialogTexts().contains("绑定微信,即可注册成为新用户"));
        clickText(dialog(), "去绑定");
        // The auth code is mapped to openid-new in server state before WeChat's answer reaches the
        // app, so binding can resolve it.
        weChatAnswers("wx-auth-1", "openid-new");
        assertTrue(texts(verify).toString(), texts(verify).contains("请选择您的身份"));
        savePng(verify.getWindow().getDecorView(), "login-choose-role");
        // Choosing the shop role registers the user as a shop owner and logs them in.
        verify.findViewById(R.id.iv_to_shop).performClick();
        settle();
        startedFrom(verify, MainActivity.class);
        ServerState.User u = state.userByPhone("13900000002");
        // The new record keeps the WeChat openid and the chosen role, and its token is stored on
        // the device.
        assertEquals("openid-new", u.openid);
        assertEquals("1", u.isShopOwner);
        assertEquals(u.token, UserUtils.getToken());
        assertEquals("1", UserUtils.getIsShopOwner());
    }

    @Test
    public void wrongSmsCodeClearsTheBoxesForANewTryAndAResendCountsDownAgain() {
        ServerState.User u = user("13800000008", "abc123", "0");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000008");
        login.findViewById(R.id.tv_to_vertifycode).performClick();
        settle();
        VerifyCodeActivity verify = startedFrom(login, VerifyCodeActivity.class);
        EditText boxes = verify.findViewById(R.id.six_pwds);
        String right = state.smsCode("13800000008");
        // Picks a code that differs from the real one, whatever that is.
        boxes.setText(right.equals("1111") ? "2222" : "1111");
        settle();
        assertEquals("验证码错误", toast());
        // The boxes are emptied for a retry, and no token is stored.
        assertEquals("", boxes.getText().toString());
        assertEquals("", UserUtils.getToken());
        // The first countdown has run out (animations off); the resend's countdown runs in real time.
        ValueAnimator.setDurationScale(1);
        ShadowChoreographer.setPaused(true);
        clickText(verify.getWindow().getDecorView(), "重新发送");
        settle();
        // With frames paused the answer waits for the next frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView countdown = verify.findViewById(R.id.tv_time_count);
        // The resend restarts the countdown, shown as seconds followed by s, and the label cannot
        // be tapped while it runs.
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("\\d+s"));
        assertFalse(countdown.isClickable());
        // Animations off again: the countdown ends at the next frame.
        ValueAnimator.setDurationScale(0);
        ShadowChoreographer.setPaused(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The code sent by the resend logs the user in.
        typeSmsCode(verify, "13800000008");
        startedFrom(verify, MainActivity.class);
        assertEquals(u.token, UserUtils.getToken());
    }
}
