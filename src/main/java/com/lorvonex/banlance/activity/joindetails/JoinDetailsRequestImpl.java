/*
 * Sends the two detail requests as OkGo POSTs carrying the stored access token, and reduces OkGo's
 * callbacks to ResultCallback's success body or a bare failure. Both requests are tagged with this
 * instance, so OkGo can cancel them together by that tag.
 */
package com.lorvonex.banlance.activity.joindetails;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.utils.UserUtils;

import okhttp3.Call;
import okhttp3.Response;

public class JoinDetailsRequestImpl implements JoinDetailsLoader {

    @Override
    public void load(String joinId, final ResultCallback callback) {
        // A null callback means nothing is sent at all.
        if (callback != null) {
            PostRequest request = OkGo.post(ApiUrls.JOIN_DETAIL_URL)
                    .tag(this)
                    .headers("AccessToken", UserUtils.getToken())
                    .params("joinId", joinId);
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(String body, Call call, Response response) {
                    callback.onSuccess(body);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    // The response and exception are dropped; callers only learn that the request
                    // failed.
                    callback.onFailure();
                }
            });
        }
    }

    @Override
    public void load(String joinId, int page, final ResultCallback callback) {
        if (callback != null) {
            // Pages are requested 10 rows at a time; pageNum comes straight from the presenter,
            // which treats 1 as the first page.
            PostRequest request = OkGo.post(ApiUrls.JOIN_LIST_URL)
                    .tag(this)
                    .headers("AccessToken", UserUtils.getToken())
                    .params("joinId", joinId)
                    .params("pageNum", page)
                    .params("pageSize", "10");
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(String body, Call call, Response response) {
                    callback.onSuccess(body);
                }

                @Override
                public void onError(Call call, Response response, Exception e) {
                    callback.onFailure();
                }
            });
        }
    }
}
