/*
 * Sends a phone-and-password login as an OkGo form POST. It adds the stored deviceToken and a
 * fixed platform header, and passes the raw response string or a bare failure to ResultCallback.
 * Nothing is sent when the callback is null.
 */
package com.lorvonex.banlance.activity.login.login_with_pwd;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.utils.SpUtils;

import okhttp3.Call;
import okhttp3.Response;

public class LoginHttpModel implements LoginModel {
    @Override
    public void requestLogin(String phone, String password,final ResultCallback callback) {
        if (callback != null) {
            OkGo.<String>post(ApiUrls.PHONE_PASSWORD_LOGIN_URL)
                    .tag(this)
                    .headers("deviceToken", SpUtils.getString("deviceToken"))
                    .headers("platform", "1")
                    .params("phone", phone)
                    .params("password", password)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            callback.onSuccess(s);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // Error details are discarded; the presenter only learns that the
                            // request failed.
                            callback.onFailure();
                        }
                    });
        }
    }
}
