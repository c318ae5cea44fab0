package com.lorvonex.banlance.login;

import android.app.Activity;
import android.widget.EditText;

import com.lorvonex.banlance.AppTestBase;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;

import static org.junit.Assert.assertNotNull;

/** Helpers of the login tests: the SMS the user reads, WeChat's answer. */
abstract class LoginTestBase extends AppTestBase {

    /** Types the code the server last sent to the phone into the screen's code boxes. */
    static void typeSmsCode(Activity screen, String phone) {
        // The code comes from the fake server's record for that phone; null means no send request
        // for this number reached it.
        String code = state.smsCode(phone);
        assertNotNull("no SMS sent to " + phone, code);
        ((EditText) screen.findViewById(R.id.six_pwds)).setText(code);
        settle();
    }

    /** Plays WeChat: the user approves, WeChat hands WXEntryActivity an auth code that stands for openid. */
    static void weChatAnswers(String authCode, String openid) {
        // The map is written under state's lock, the same object the server-side record lives on.
        synchronized (state) {
            // The mapping has to exist before onResp below, because the app trades the auth code
            // for this openid at once.
            state.wxCodes.put(authCode, openid);
        }
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = SendAuth.Resp.ErrCode.ERR_OK;
        resp.code = authCode;
        // onResp is called directly on a freshly set-up WXEntryActivity, taking the place of
        // WeChat's callback.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
        settle();
    }
}
