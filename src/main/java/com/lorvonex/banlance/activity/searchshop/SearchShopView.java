/*
 * Contract the presenter uses to read the search text and to switch the screen between its result,
 * empty, hidden and loading states.
 */
package com.lorvonex.banlance.activity.searchshop;

import com.lorvonex.banlance.bean.SearchShopListBean;

import java.util.ArrayList;

public interface SearchShopView {
    void showEmptyView();

    void showResults();

    void hideResults();

    String getSearchText();

    void showLoading();

    void hideLoading();

    void openShopDetail(String shopId);

    void showShopList(ArrayList<SearchShopListBean.List> shopList);
}
