/*
 * Declares the three server requests behind the home screen, each reporting raw response text or a
 * failure to a ResultCallback.
 */
package com.lorvonex.banlance.fragment.homefragment;

import com.lorvonex.banlance.base.ResultCallback;

public interface HomeModel {

    /**
     * 获取首页信息
     */
    void requestAuthState(ResultCallback callback);

    /**
     * 获取店铺信息
     */
    void requestShopDetail(ResultCallback callback);

    /**
     * 获取最新发起参与的列表
     */
    void requestJoinList(int page, ResultCallback callback);
}
