/*
 * Fetches one page of the message list by POSTing the page number and a fixed page size of 10 with
 * the user's access token. On success it hands the raw response body to the caller's
 * ResultCallback, and on a network error it calls that callback's onFailure.
 */
package com.lorvonex.banlance.activity.message;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.utils.UserUtils;

import okhttp3.Call;
import okhttp3.Response;

public class HttpPageLoader implements PageLoader {
    @Override
    public void loadPage(int pageNo, final ResultCallback callback) {

        // With a null callback nothing is sent, because there would be nowhere to deliver the
        // result.
        if (callback != null) {
            PostRequest request = OkGo.post(ApiUrls.QUERY_MESSAGE_LIST_URL)
                    .tag(this)
                    .headers("AccessToken", UserUtils.getToken())
                    .params("pageArg.pageNo",pageNo)
                    .params("pageArg.pageSize", "10"); // 参数
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    handleSuccess(s,call,response);
                }

                public void handleSuccess(String data, Call call, Response response) {
                    callback.onSuccess(data);
                }
                @Override
                public void onError(Call call, Response response, Exception e) {
                    //网络异常
                    callback.onFailure();
                }
            });

        }

    }
}
