/*
 * Loads message pages through a PageLoader, keeps the combined list across pages and reports
 * results to a MessageView. The view sets pageNo before each loadMessages call: 1 for a refresh,
 * one higher for load-more. A reply with code 1 clears the list on page 1, appends that page's
 * items and signals no more data once pageNo reaches the server's maxPage. Both success and
 * failure end by hiding progress, finishing the load and stopping the refresh.
 */
package com.lorvonex.banlance.activity.message;

import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.bean.MsgBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.ToastUtils;

import java.util.ArrayList;

public class MessagePresenter {

    MessageView view;

    int pageNo = 1;

    PageLoader loader;

    /**
     * The same object is handed to the view on every success, so it gathers all loaded pages.
     */
    ArrayList<MsgBean.List> messageList = new ArrayList<>();

    public MessagePresenter(MessageView view) {
        this.view = view;
        loader = new HttpPageLoader();
    }

    public void loadMessages() {

        loader.loadPage(pageNo, new ResultCallback() {
            @Override
            public void onSuccess(String data) {
                try{
                    LogUtils.i("queryUser---"+data);
                    try{
                        MsgBean mMsgBean=GsonUtil.GsonToBean(data, MsgBean.class);
                        //loader请求成功
                        if(mMsgBean.code==1) {
                            // Page 1 means a first load or a refresh, so old rows are dropped
                            // before the new ones are added.
                            if (pageNo == 1) {
                                //若是第一页，清空列表中原来的数据
                                messageList.clear();
                            }
                            if (mMsgBean.result!=null && mMsgBean.result.list!=null && mMsgBean.result.list.size()>0) {
                                messageList.addAll(mMsgBean.result.list);
                            }
                            // The list goes to the view even when empty, so a refresh that returns
                            // nothing clears the rows shown.
                            view.showMessages(messageList);
                            // A null result has no more pages.
                            if (mMsgBean.result == null || pageNo >= mMsgBean.result.maxPage) {
                                //如果已经加载完了全部的数据，则调用view的没有更多数据的方法
                                view.onNoMoreData();
                            }
                            // Decided on the combined list, so a later page with no items still
                            // keeps the earlier rows showing.
                            if (messageList.size() > 0) {
                                //如果列表有数据，显示列表
                                view.showList();
                            } else {
                                //否则显示空列表
                                view.showEmpty();
                            }
                        }
                        else{
                            //loader请求失败，提示返回的msg
                            ToastUtils.show(mMsgBean.msg);
                            //显示空列表
                            view.showEmpty();
                        }
                    }catch (Exception e){
                        // Any failure while parsing or reading the reply, such as a null bean,
                        // lands here and shows the empty view.
                        ToastUtils.show("数据异常");
                        view.showEmpty();
                    }
                }catch (Exception e) {
                    //数据异常
                    ToastUtils.show("数据异常");
                    //显示空列表
                    view.showEmpty();
                }
                //隐藏进度条
                view.hideLoading();
                //加载完毕
                view.onLoadFinished();
                //停止刷新
                view.stopRefresh();
                //加载成功
                view.onLoadSuccess();



            }

            // The failed page is asked for again by the next scroll.
            @Override
            public void onFailure() {
                //loader请求失败
                //Toast提示
                ToastUtils.show("网络异常");
                pageNo--;
                //隐藏进度条
                view.hideLoading();
                //加载完毕
                view.onLoadFinished();
                //停止刷新
                view.stopRefresh();
                //加载失败
                view.onLoadError();
            }
        });
    }


}
