/*
 * Sends the home screen's requests as POSTs through OkGo, each carrying the stored user token in
 * the AccessToken header and tagged with this model instance. Response bodies go to the
 * ResultCallback as raw strings for the presenter to parse, and any OkGo error becomes a bare
 * onFailure.
 */
package com.lorvonex.banlance.fragment.homefragment;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.utils.UserUtils;

import okhttp3.Call;
import okhttp3.Response;

/**
 * M层，负责请求网络数据
 */
public class HomeModelImpl implements HomeModel{


    /**
     * 请求认证状态
     */
    @Override
    public void requestAuthState(final ResultCallback callback) {
        // With a null callback no request is sent at all.
        if (callback != null) {


            OkGo.post(ApiUrls.GET_SHOP_AUTH_STATE_URL)
                    .tag(this)
                    .headers("AccessToken", UserUtils.getToken())
                    .execute(new StringCallback() {
                        @Override
                        public void onSuccess(String s, Call call, Response response) {
                            callback.onSuccess(s);
                        }

                        @Override
                        public void onError(Call call, Response response, Exception e) {
                            // The call, response and exception are dropped; the caller only learns
                            // that the request failed.
                            callback.onFailure();
                        }
                    });

        }
    }

    @Override
    public void requestShopDetail(final ResultCallback callback) {
        if (callback != null) {

            OkGo.post(ApiUrls.SHOP_DETAIL_URL)
                    .tag(this)
                    .headers("AccessToken", UserUtils.getToken())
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

    /**
     * 获取最新发起参与的列表
     */
    @Override
    public void requestJoinList(int page, final ResultCallback callback) {
        if (callback != null) {


            // The page number comes from the caller, the page size is fixed at 10 and the shop is
            // identified by the stored user id.
            OkGo.post(ApiUrls.LATEST_JOIN_URL)
                    .tag(this)
                    .headers("AccessToken", UserUtils.getToken())
                    .params("pageNum",page)
                    .params("pageSize","10")
                    .params("shopId", UserUtils.getUserId())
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
