/*
 * Callbacks SearchPresenter uses to update the search screen. SearchActivity implements them by
 * choosing the visible panel and filling the adapters.
 */
package com.lorvonex.banlance.activity.search;

import com.lorvonex.banlance.bean.SearchListBean;

import java.util.ArrayList;

public interface SearchView
{
    void showNoData();

    void showResultList();

    void showDefaultList();

    String getKeyword();

    void reset();

    void showLoading();

    void hideLoading();

    void showRankList(ArrayList<SearchListBean.List> memberList);

    void showSearchResults(ArrayList<SearchListBean.List> result);
}
