package com.lorvonex.banlance.fragment.shopleftfragment;

import com.lorvonex.banlance.bean.HomeDataBean;
import com.lorvonex.banlance.bean.HomeListBean;

import java.util.ArrayList;

/**
 * Callbacks the presenter invokes after its loads, together with the view state it reads.
 * getShopId supplies the shop id for both requests, and getAuthState tells the caller whether the
 * user is authorized.
 */
public interface ShopLeftView {
    void setBelongShop(int belong);

    void showShopData(HomeDataBean.Result result);

    void callPhone(String phone);

    void showJoinList(ArrayList<HomeListBean.List> joinList);

    void openJoinDetail(String joinId);

    void showLoading();

    void hideLoading();

    void showAuthTip();

    void finishRefresh();

    void finishLoadMore();

    void showNoMoreData();

    int getAuthState();

    String getShopId();

    void showNotAuthorized();
}
