/*
 * Callbacks through which a presenter drives a paged record list: loading, empty and no-network
 * states, paging flags, request parameters and opening a record's detail.
 */
package com.lorvonex.banlance.fragment.record;

import com.lorvonex.banlance.bean.HomeListBean;

import java.util.ArrayList;

public interface RecordView {
    void hideRefreshing();

    int getPage();

    void finishLoading();

    void markNoMore();

    void showContent();

    void showEmpty();

    String getShopId();

    String getMemberId();

    String getRecordUrl();

    void openDetail(String id);

    void showRecords(ArrayList<HomeListBean.List> list);

    void showLoading();

    void hideLoading();

    void hideNoNet();

    void showNoNet();
}
