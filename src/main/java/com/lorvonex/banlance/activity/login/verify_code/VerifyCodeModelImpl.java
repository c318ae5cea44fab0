/*
 * Sends the four verify-code requests as OkGo form POSTs and hands the raw response body to the
 * ResultCallback without parsing it. Each request carries a "deviceToken" header read from SpUtils
 * and "platform" set to "1"; all except phoneLogin also send the current AccessToken from
 * UserUtils. Network errors reach the caller as onFailure with no details, and the JSON is decoded
 * by the caller, such as VerifyCodePresenter with GsonUtil.
 */
package com.lorvonex.banlance.activity.login.verify_code;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.utils.SpUtils;
import com.lorvonex.banlance.utils.UserUtils;

import okhttp3.Call;
import okhttp3.Response;

public class VerifyCodeModelImpl implements VerifyCodeModel {

    @Override
    public void phoneLogin(final String phone, String phoneCode, final ResultCallback callback) {
        // With a null callback no request is sent at all, since nobody could receive the result.
        if (callback!=null)
            OkGo.<String>post(ApiUrls.PHONE_LOGIN_URL)
                    .tag(this)
                    .headers("deviceToken",SpUtils.getString("deviceToken"))
                    .headers("platform","1")
                    .params("phoneCode",phoneCode)
                    .params("phone",phone)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String json, Call call, Response response) {
                            // The body is passed on as text, including bodies whose code field
                            // reports an error.
                            callback.onSuccess(json);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // The response and exception are dropped; the caller only learns that
                            // the request failed.
                            callback.onFailure();
                        }
                    });
    }

    @Override
    public void registerByPhone(String phone, String phoneCode, String roleType, final ResultCallback callback) {
        if (callback!=null)
            OkGo.<String>post(ApiUrls.BIND_PHONE_URL)
                    .headers("deviceToken",SpUtils.getString("deviceToken"))
                    .headers("platform","1")
                    .headers("AccessToken",UserUtils.getToken())
                    .tag(this)
                    .params("phoneCode",phoneCode)
                    .params("phone",phone)
                    .params("roleType",roleType)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String json, Call call, Response response) {
                            callback.onSuccess(json);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            callback.onFailure();
                        }
                    });
    }

    @Override
    public void bindWxAccount(String phone, String wxAuthCode, String roleType, final ResultCallback callback) {
        if (callback!=null)
            OkGo.<String>post(ApiUrls.BIND_WX_URL)
                    .tag(this)
                    .headers("deviceToken",SpUtils.getString("deviceToken"))
                    .headers("platform","1")
                    .headers("AccessToken",UserUtils.getToken())
                    .params("code",wxAuthCode)
                    .params("roleType",roleType)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String json, Call call, Response response) {
                            callback.onSuccess(json);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            callback.onFailure();
                        }
                    });
    }

    /**
     * The presenter's verifyPhoneCode calls this before any login, bind or set-password step.
     */
    @Override
    public void checkPhoneCode(String telePhone, String phoneCode, final ResultCallback callback) {
        if (callback!=null)
            OkGo.<String>post(ApiUrls.CHECK_PHONE_CODE_URL)
                    .tag(this)
                    .headers("deviceToken",SpUtils.getString("deviceToken"))
                    .headers("platform","1")
                    .headers("AccessToken",UserUtils.getToken())
                    .params("phoneCode",phoneCode)
                    .params("phone",telePhone)
                    .params("type","2")
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String json, Call call, Response response) {
                            callback.onSuccess(json);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            callback.onFailure();
                        }
                    });
    }

}
