/*
 * Fetches one page of members over HTTP with OkGo and passes the outcome to a ResultCallback: the
 * raw response body on success, or a bare onFailure on error.
 */
package com.lorvonex.banlance.fragment.memberfragment;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.utils.UserUtils;

import okhttp3.Call;
import okhttp3.Response;

public class MemberRepository implements MemberSource {
    @Override
    public void requestMembers(int page,final ResultCallback callback) {
        // With a null callback no request is sent.
        if (null != callback) {


            // POSTs pageNum with a fixed pageSize of 10 and the user's token in the AccessToken
            // header; the request is tagged with this repository instance.
            OkGo.<String>post(ApiUrls.QUERY_MEMBER_LIST_URL)
                    .tag(this)
                    .headers("AccessToken", UserUtils.getToken())
                    .params("pageNum", ("" + page))
                    .params("pageSize", ("" + 10))
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            callback.onSuccess(s);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            callback.onFailure();
                        }
                    });
        }

    }
}
