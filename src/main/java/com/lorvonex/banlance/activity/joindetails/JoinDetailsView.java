package com.lorvonex.banlance.activity.joindetails;

import com.lorvonex.banlance.bean.JoinInfoBean;
import com.lorvonex.banlance.bean.JoinPersonListBean;

import java.util.ArrayList;

/**
 * Callbacks the presenter uses to read the join id and push plan data, paging state and images to
 * the screen.
 */
public interface JoinDetailsView {

    String getJoinId();

    void showLoading();

    void hideLoading();

    void showJoinPersons(ArrayList<JoinPersonListBean.List> persons);

    void showJoinInfo(JoinInfoBean.Result info);

    void onLoadFinished();

    /**
     * The page asked for did not load: the next scroll asks for it again.
     */
    void onLoadFailed();

    void showImages(ArrayList<String> imgs);

    /**
     * After this the screen stops asking for pages until a full reload.
     */
    void onNoMoreData();

    void stopRefresh();

}
