package com.lorvonex.banlance.login;

import android.view.View;
import android.widget.EditText;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.MainActivity;
import com.lorvonex.banlance.activity.login.LoginMainActivity;
import com.lorvonex.banlance.activity.login.bind_phone.BindPhoneActivity;
import com.lorvonex.banlance.activity.login.verify_code.VerifyCodeActivity;
import com.lorvonex.banlance.server.ServerState;
import com.lorvonex.banlance.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

/**
 * WeChat login from the login entry. WeChat is not installed in the host, so the tap ends at the SDK's
 * install check (the app toasts and frees the screen); the test then plays WeChat's answer through
 * WXEntryActivity.
 */
public class WeChatLoginTest extends LoginTestBase {

    @Test
    public void knownWeChatUserLogsIn() {
        ServerState.User u = user("13800000003", "", "0");
        u.openid = "openid-known";
        LoginMainActivity entry = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        clickText(entry.getWindow().getDecorView(), "微信登录");
        assertEquals("请安装微信客户端!", toast());
        assertEquals(View.GONE, entry.findViewById(R.id.fl_loading).getVisibility());
        weChatAnswers("wx-auth-2", "openid-known");
        startedFrom(entry, MainActivity.class);
        assertEquals(u.token, UserUtils.getToken());
        assertEquals("13800000003", UserUtils.getPhoneNumber());
    }

    @Test
    public void newWeChatUserBindsPhoneAndChoosesARole() throws Exception {
        LoginMainActivity entry = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        clickText(entry.getWindow().getDecorView(), "微信登录");
        weChatAnswers("wx-auth-3", "openid-fresh");
        BindPhoneActivity bind = startedFrom(entry, BindPhoneActivity.class);
        savePng(bind.getWindow().getDecorView(), "login-bind-phone");
        ((EditText) bind.findViewById(R.id.et_phone)).setText("13700000004");
        clickText(bind.getWindow().getDecorView(), "获取验证码");
        settle();
        VerifyCodeActivity verify = startedFrom(bind, VerifyCodeActivity.class);
        typeSmsCode(verify, "13700000004");
        clickText(verify.getWindow().getDecorView(), "我是普通用户");
        settle();
        startedFrom(verify, MainActivity.class);
        ServerState.User u = state.userByPhone("13700000004");
        assertEquals("openid-fresh", u.openid);
        assertEquals("0", u.isShopOwner);
        assertEquals(u.token, UserUtils.getToken());
        assertEquals("0", UserUtils.getIsShopOwner());
    }
}
