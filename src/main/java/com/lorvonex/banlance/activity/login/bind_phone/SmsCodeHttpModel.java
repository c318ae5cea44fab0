/*
 * Posts the phone number as form field phone to the SMS-code endpoint with OkGo. It hands the raw
 * response body to ResultCallback.onSuccess, or signals onFailure on any error.
 */
package com.lorvonex.banlance.activity.login.bind_phone;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.ResultCallback;

import okhttp3.Call;
import okhttp3.Response;

public class SmsCodeHttpModel implements SmsCodeModel {
    @Override
    public void requestSmsCode(String phone,final ResultCallback callback) {
        // With a null callback no request is sent at all, because nothing would receive the
        // result.
        if (callback != null) {
            OkGo.<String>post(ApiUrls.GET_PHONE_CODE_URL)
                    .tag(this)
                    .params("phone", phone)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            callback.onSuccess(s);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // The call, response and exception are dropped, so callers only learn
                            // that the request failed.
                            callback.onFailure();
                        }
                    });
        }
    }
}
