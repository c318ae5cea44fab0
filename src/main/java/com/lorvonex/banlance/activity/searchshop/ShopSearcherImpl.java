/*
 * Sends the search keyword to the search URL through OkGo, as the shopNum form parameter with the
 * user's AccessToken header. It passes either the raw response body or a bare failure to the
 * ResultCallback.
 */
package com.lorvonex.banlance.activity.searchshop;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.utils.UserUtils;

import okhttp3.Call;
import okhttp3.Response;

public class ShopSearcherImpl implements ShopSearcher {
    @Override
    public void searchByShopNum(String keyword, final ResultCallback callback) {
        // With a null callback no request is made at all.
        if (callback != null) {
            OkGo.post(ApiUrls.SEARCH_SHOP_URL)
                    .tag(this)
                    .headers("AccessToken", UserUtils.getToken())
                    .params("shopNum", keyword)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            handleSuccess(s, call, response);
                        }

                        public void handleSuccess(String result, Call call, Response response) {
                            // The body is passed on unparsed, and the presenter does the JSON
                            // handling.
                            callback.onSuccess(result);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // The error details are dropped, so callers learn only that the
                            // request failed.
                            callback.onFailure();
                        }
                    });
        }

    }
}
