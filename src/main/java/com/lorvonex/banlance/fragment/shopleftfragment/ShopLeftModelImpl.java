/*
 * Network data source for the shop screen. Each of its two methods POSTs with the user's access
 * token and passes the raw response body to the callback, or calls onFailure on a network error.
 * Neither method parses anything, and both send nothing at all when the callback is null.
 */
package com.lorvonex.banlance.fragment.shopleftfragment;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.utils.UserUtils;

import okhttp3.Call;
import okhttp3.Response;

public class ShopLeftModelImpl implements RecordDataSource {
    @Override
    public void fetchShopData(String shopId, final ResultCallback callback) {
        // Without a callback there is nobody to deliver the result to, so the request is skipped
        // entirely.
        if (callback != null) {
            OkGo.post(ApiUrls.USER_SELECT_SHOP_DETAIL_URL)
                    .tag(this)
                    .headers("AccessToken", UserUtils.getToken())
                    .params("shopId", shopId)
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            // Hands over the unparsed JSON string, and the presenter parses it.
                            callback.onSuccess(s);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            callback.onFailure();
                        }
                    });
        }
    }

    @Override
    public void fetchRecords(String shopId, int page, final ResultCallback callback) {
        if (callback != null) {
            OkGo.post(ApiUrls.USER_SELECT_LATEST_JOIN_URL)
                    .tag(this)
                    .headers("AccessToken", UserUtils.getToken())
                    .params("pageNum", page)
                    .params("pageSize", "10")
                    .params("shopId", shopId)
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
