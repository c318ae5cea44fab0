/*
 * Tests WeChat login from LoginMainActivity under Robolectric. Before each test a package named
 * like WeChat is installed, signed with the value read from the SDK's own signature constant, so
 * the SDK treats WeChat as present. tapWeChatLogin checks that the auth request was sent out and
 * that the loading overlay shows. Each test then plays back an answer and checks where the entry
 * leads. A known openid goes to MainActivity and a new one to phone binding. An error answer, or
 * WeChat being absent, leaves the entry usable.
 */
package com.lorvonex.banlance.login;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.widget.EditText;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.MainActivity;
import com.lorvonex.banlance.activity.login.LoginActivity;
import com.lorvonex.banlance.activity.login.LoginMainActivity;
import com.lorvonex.banlance.activity.login.bind_phone.BindPhoneActivity;
import com.lorvonex.banlance.activity.login.verify_code.VerifyCodeActivity;
import com.lorvonex.banlance.server.ServerState;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * WeChat login from the login entry. WeChat is installed in the host (its package, signed as the SDK
 * checks), so the tap sends the auth request to it; the test then plays WeChat's answer through
 * WXEntryActivity.
 */
public class WeChatLoginTest extends LoginTestBase {

    @Before
    public void installWeChat() throws Exception {
        // The constant is read by reflection because it is private. It is static, so get(null)
        // returns it.
        java.lang.reflect.Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        // Registering the package with the shadow package manager makes it count as installed for
        // the rest of the test.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /** Taps 微信登录 and checks that the auth request went to WeChat while the screen waits. */
    static void tapWeChatLogin(LoginMainActivity entry) {
        clickText(entry.getWindow().getDecorView(), "微信登录");
        // The next started intent must target WeChat's package, showing the request left the app.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        // fl_loading stays visible while the entry waits for WeChat's answer.
        assertEquals(View.VISIBLE, entry.findViewById(R.id.fl_loading).getVisibility());
    }

    @Test
    public void knownWeChatUserLogsIn() {
        ServerState.User u = user("13800000003", "", "0");
        // Tying this openid to an existing user makes the answer below log that user in rather
        // than ask for a phone.
        u.openid = "openid-known";
        LoginMainActivity entry = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        tapWeChatLogin(entry);
        weChatAnswers("wx-auth-2", "openid-known");
        startedFrom(entry, MainActivity.class);
        assertEquals(u.token, UserUtils.getToken());
        assertEquals("13800000003", UserUtils.getPhoneNumber());
    }

    @Test
    public void anErrorFromWeChatOrNoWeChatFreesTheEntry() {
        ActivityController<LoginMainActivity> c = Robolectric.buildActivity(LoginMainActivity.class).setup();
        LoginMainActivity entry = c.get();
        tapWeChatLogin(entry);
        // The entry is paused and stopped, as when WeChat comes to the front. The error answer
        // then arrives through WXEntryActivity while the entry is in the background.
        c.pause().stop();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = SendAuth.Resp.ErrCode.ERR_UNSUPPORT;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        // Back in front, the overlay must be hidden and the phone login must still open.
        c.restart().resume();
        assertEquals(View.GONE, entry.findViewById(R.id.fl_loading).getVisibility());
        clickText(entry.getWindow().getDecorView(), "手机号登录");
        startedFrom(entry, LoginActivity.class);

        // With WeChat removed, the tap must only toast. It sends no request and leaves the overlay
        // hidden.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).removePackage("com.tencent.mm");
        clickText(entry.getWindow().getDecorView(), "微信登录");
        assertEquals("请安装微信客户端!", toast());
        assertEquals(View.GONE, entry.findViewById(R.id.fl_loading).getVisibility());
    }

    @Test
    public void newWeChatUserBindsPhoneAndChoosesARole() throws Exception {
        LoginMainActivity entry = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        tapWeChatLogin(entry);
        // No user holds this openid, so the answer leads to BindPhoneActivity.
        weChatAnswers("wx-auth-3", "openid-fresh");
        BindPhoneActivity bind = startedFrom(entry, BindPhoneActivity.class);
        savePng(bind.getWindow().getDecorView(), "login-bind-phone");
        ((EditText) bind.findViewById(R.id.et_phone)).setText("13700000004");
        clickText(bind.getWindow().getDecorView(), "获取验证码");
        settle();
        VerifyCodeActivity verify = startedFrom(bind, VerifyCodeActivity.class);
        typeSmsCode(verify, "13700000004");
        // The role is chosen after the code. 我是普通用户 is expected to give isShopOwner "0" both on
        // the server and locally.
        clickText(verify.getWindow().getDecorView(), "我是普通用户");
        settle();
        startedFrom(verify, MainActivity.class);
        ServerState.User u = state.userByPhone("13700000004");
        // The user created for the bound phone carries the openid from WeChat's answer.
        assertEquals("openid-fresh", u.openid);
        assertEquals("0", u.isShopOwner);
        assertEquals(u.token, UserUtils.getToken());
        assertEquals("0", UserUtils.getIsShopOwner());
    }
}
