/*
 * Sends the account requests as OkGo POSTs that carry the user's AccessToken header and form
 * parameters, and passes the outcome to the caller's ResultCallback. On success the caller gets
 * the response body string unparsed. Any error becomes a bare onFailure: the call, the response
 * and the exception are all dropped, so parsing and user messages are left to the caller. The
 * three methods have the same shape and differ only in URL and parameters.
 */
package com.lorvonex.banlance.activity.myaccountinfo;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.utils.UserUtils;

import okhttp3.Call;
import okhttp3.Response;

public class AccountApiImpl implements AccountApi {


    @Override
    public void fetchAccount(String userId,String shopId, ResultCallback callback) {
        // With a null callback no request is sent at all.
        if (callback != null) {
            // tag(this) links the request to this instance so OkGo can cancel it by tag. The token
            // is read each time the method runs, not when the object is created.
            OkGo.post(ApiUrls.SHOW_USER_INDEX_URL)
                    .tag(this)
                    .headers("AccessToken", UserUtils.getToken())
                    .params("targetUserId", userId)
                    .params("shopId",shopId)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            handleResult(s, call, response);
                        }

                        // Plain forwarder on the anonymous callback. The body reaches the caller
                        // as-is, with no status or code check here.
                        public void handleResult(String result, Call call, Response response) {
                            callback.onSuccess(result);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // The exception and response are not passed on, so callers learn only
                            // that the request failed, not why.
                            callback.onFailure();
                        }
                    });
        }
    }

    @Override
    public void changeAmount(String userId,int type,double cost, ResultCallback callback) {
        if (callback != null) {
            // type is sent as given; the activity passes 1 for recorded income and 0 for an
            // expense. cost goes out as a double with no range check here.
            OkGo.post(ApiUrls.CHANGE_AMOUNT_URL)
                    .tag(this)
                    .headers("AccessToken", UserUtils.getToken())
                    .params("memberUserId", userId)
                    .params("type", type)
                    .params("cost",cost)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            handleResult(s, call, response);
                        }

                        public void handleResult(String result, Call call, Response response) {
                            callback.onSuccess(result);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            callback.onFailure();
                        }
                    });
        }
    }

    @Override
    public void setNote(String memberId,String note, ResultCallback callback) {
        if (callback != null) {
            // memberId and note are sent unchanged; the check for an empty note happens in the
            // activity before this is reached.
            OkGo.post(ApiUrls.SET_NOTE_URL)
                    .tag(this)
                    .headers("AccessToken", UserUtils.getToken())
                    .params("memberId", memberId)
                    .params("note", note)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            handleResult(s, call, response);
                        }

                        public void handleResult(String result, Call call, Response response) {
                            callback.onSuccess(result);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            callback.onFailure();
                        }
                    });
        }
    }
}
