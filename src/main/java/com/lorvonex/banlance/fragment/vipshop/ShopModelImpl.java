/*
 * Posts a page request for the user's joined shops with OkGo, and passes the raw response text, or
 * a failure, on to the ResultCallback.
 */
package com.lorvonex.banlance.fragment.vipshop;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.utils.UserUtils;

import okhttp3.Call;
import okhttp3.Response;

public class ShopModelImpl implements ShopModel {
    @Override
    public void loadShopList(int pageNum, final ResultCallback callback) {
        // With a null callback, no request is sent at all.
        if (callback != null) {
            // Sends the user's token as an AccessToken header and asks for pages of 10; the tag
            // ties the request to this model instance in OkGo.
            PostRequest request = OkGo.post(ApiUrls.MY_JOIN_SHOP_URL).tag(this)
                    .headers("AccessToken", UserUtils.getToken())
                    .params("pageNum", pageNum)
                    .params("pageSize", "10");
            request.execute(new StringCallback() {
                @Override
                public void onSuccess(String s, Call call, Response response) {
                    handleSuccess(s, call, response);
                }

                public void handleSuccess(String s, Call call, Response response) {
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
