/*
 * Implemented by the bill screen: the presenter passes loaded bills and list, empty, loading,
 * refresh and load-more states through it, and reads the selected time filter back.
 */
package com.lorvonex.banlance.activity.account;

import com.lorvonex.banlance.bean.AccountListBean;

import java.util.ArrayList;

/**
 * Callbacks the presenter uses to update the bill screen.
 */
public interface AccountView {

    void showBills(ArrayList<AccountListBean.List> bills);

    void markNoMoreData();

    void showListView();

    void showEmptyView();

    void hideLoading();

    void hideRefreshing();

    void enableLoadMore();

    void onLoadSuccess();

    void onLoadError();

    String getSelectedTime();
}
