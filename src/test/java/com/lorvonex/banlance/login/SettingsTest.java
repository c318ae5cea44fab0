/*
 * Drives a logged-in user's settings screen under Robolectric. Each test seeds a user in the
 * shared ServerState, then opens SettingActivity the way settingsOf builds it or opens a single
 * screen directly. It taps through the screens each step starts and checks the texts, toasts and
 * started activities, then the server record and the locally stored session. Password and phone
 * changes both pass through ChangePwdSendCodeActivity and VerifyChangePwdCodeActivity before they
 * branch. Refusing an already registered phone and logging out are tested on their own.
 */
package com.lorvonex.banlance.login;

import android.content.Intent;
import android.widget.EditText;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.MainActivity;
import com.lorvonex.banlance.activity.SettingActivity;
import com.lorvonex.banlance.activity.login.ChangePhoneActivity;
import com.lorvonex.banlance.activity.login.ChangePwdSendCodeActivity;
import com.lorvonex.banlance.activity.login.LoginMainActivity;
import com.lorvonex.banlance.activity.login.SetPwdActivity;
import com.lorvonex.banlance.activity.login.VerifyChangePhoneActivity;
import com.lorvonex.banlance.activity.login.VerifyChangePwdCodeActivity;
import com.lorvonex.banlance.bean.LoginBean;
import com.lorvonex.banlance.server.ServerState;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.UserUtils;
import com.umeng.message.PushAgent;
import com.umeng.message.tag.TagManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Settings of a logged-in user: change password, change phone, log out. */
public class SettingsTest extends LoginTestBase {

    /** Settings as the Me tab opens it, with the user's info in the "info" extra. */
    private static SettingActivity settingsOf(ServerState.User u) {
        // The session is stored before the activity is built, so the screen starts as a logged-in
        // user would see it.
        loginAs(u);
        // Only userId and phone are given in the JSON, e.g. {"userId":7,"phone":"13800000011"}, so
        // those are the only fields of the bean set from it.
        LoginBean.Result info = GsonUtil.GsonToBean("{\"userId\":" + u.id + ",\"phone\":\"" + u.phone + "\"}", LoginBean.Result.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class).putExtra("info", info);
        // setup() takes the activity through create, start and resume, so its views exist before
        // the test reads or taps them.
        return Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
    }

    @Test
    public void changePasswordWithACodeSentToTheStoredPhone() throws Exception {
        ServerState.User u = user("13800000011", "old111", "1");
        SettingActivity settings = settingsOf(u);
        savePng(settings.getWindow().getDecorView(), "login-settings");
        // The settings screen shows the stored phone in full.
        assertTrue(texts(settings).toString(), texts(settings).contains("13800000011"));
        clickText(settings.getWindow().getDecorView(), "修改密码");
        ChangePwdSendCodeActivity send = startedFrom(settings, ChangePwdSendCodeActivity.class);
        // The send-code screen shows the same phone masked: the first three and last four of its
        // 11 digits are kept, and the middle four become asterisks.
        assertTrue(texts(send).toString(), texts(send).contains("138****0011"));
        clickText(send.getWindow().getDecorView(), "获取验证码");
        // The verify screen is only looked for once the code request has settled.
        settle();
        VerifyChangePwdCodeActivity verify = startedFrom(send, VerifyChangePwdCodeActivity.class);
        // The code is typed for the stored phone. No phone is entered anywhere in the password
        // flow.
        typeSmsCode(verify, "13800000011");
        SetPwdActivity set = startedFrom(verify, SetPwdActivity.class);
        ((EditText) set.findViewById(R.id.et_pwd)).setText("abc999");
        set.findViewById(R.id.tv_setpwd).performClick();
        settle();
        assertEquals("密码设置成功", toast());
        startedFrom(set, MainActivity.class);
        // The server's own record must hold the new password, not just the success toast.
        assertEquals("abc999", u.password);
    }

    @Test
    public void changePhoneWithCodesToTheOldAndTheNewPhone() {
        ServerState.User u = user("13800000012", "old111", "0");
        SettingActivity settings = settingsOf(u);
        clickText(settings.getWindow().getDecorView(), "修改手机号");
        ChangePwdSendCodeActivity send = startedFrom(settings, ChangePwdSendCodeActivity.class);
        // The same send-code screen is reused for the phone change, opened here from 修改手机号, and it
        // labels the phone as the currently bound one.
        assertTrue(texts(send).toString(), texts(send).contains("当前绑定手机号"));
        clickText(send.getWindow().getDecorView(), "获取验证码");
        settle();
        VerifyChangePwdCodeActivity verifyOld = startedFrom(send, VerifyChangePwdCodeActivity.class);
        typeSmsCode(verifyOld, "13800000012");
        ChangePhoneActivity change = startedFrom(verifyOld, ChangePhoneActivity.class);
        ((EditText) change.findViewById(R.id.et_phone)).setText("15900000013");
        change.findViewById(R.id.tv_to_vertifycode).performClick();
        settle();
        VerifyChangePhoneActivity verifyNew = startedFrom(change, VerifyChangePhoneActivity.class);
        // A second code goes to the new number, and only after it is typed does the change take
        // effect.
        typeSmsCode(verifyNew, "15900000013");
        assertEquals("手机号更换成功", toast());
        startedFrom(verifyNew, MainActivity.class);
        // Both the server record and the locally stored phone must switch to the new number.
        assertEquals("15900000013", u.phone);
        assertEquals("15900000013", UserUtils.getPhoneNumber());
    }

    @Test
    public void changePhoneRefusesARegisteredPhone() {
        ServerState.User u = user("13800000014", "old111", "0");
        // A second user already owns the target number, which is what makes the change below get
        // refused.
        user("13800000015", "other1", "0");
        loginAs(u);
        // Opened directly, skipping the old-phone check, since only the refusal is under test
        // here.
        ChangePhoneActivity change = Robolectric.buildActivity(ChangePhoneActivity.class).setup().get();
        ((EditText) change.findViewById(R.id.et_phone)).setText("13800000015");
        change.findViewById(R.id.tv_to_vertifycode).performClick();
        settle();
        assertEquals("该手机号已注册", toast());
        // No code may be issued for the registered number, and the user's own phone stays as it
        // was.
        assertNull(state.smsCode("13800000015"));
        assertEquals("13800000014", u.phone);
    }

    @Test
    public void logOutReturnsToTheLoginEntryWithoutPushTags() {
        ServerState.User u = user("13800000016", "old111", "1");
        TagManager tags = PushAgent.getInstance(RuntimeEnvironment.getApplication()).getTagManager();
        // Two push tags are set before logging out, so the test can tell that logout removes them.
        tags.addTags(null, "bLottery1Open", "bLottery3Open");
        SettingActivity settings = settingsOf(u);
        clickText(settings.getWindow().getDecorView(), "退出登录");
        assertTrue(dialogTexts().toString(), dialogTexts().contains("确定退出登录？"));
        // Logging out only happens on the dialog's confirm button, not on the first tap.
        dialog().findViewById(R.id.confirm).performClick();
        startedFrom(settings, LoginMainActivity.class);
        // The stored token is reset to the empty string, and the login entry is what opens next.
        assertEquals("", UserUtils.getToken());
        final List<String> left = new ArrayList<>();
        tags.getTags((ok, list) -> left.addAll(list));
        assertEquals(new ArrayList<String>(), left);
    }
}
