/*
 * Callbacks the presenter uses to drive the message screen: progress, list or empty state, refresh
 * stop and paging signals.
 */
package com.lorvonex.banlance.activity.message;

import com.lorvonex.banlance.bean.MsgBean;

import java.util.ArrayList;

public interface MessageView {

    void showLoading();

    void hideLoading();

    void onLoadError();

    void onLoadSuccess();

    void showMessages(ArrayList<MsgBean.List> messageList);

    void showEmpty();

    void showList();

    void stopRefresh();

    void onLoadFinished();

    void onNoMoreData();
}
