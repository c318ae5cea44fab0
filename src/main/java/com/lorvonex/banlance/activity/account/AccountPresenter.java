/*
 * Fetches one page of bills through RemoteApi, parses the JSON reply into AccountListBean, and
 * appends each page's rows to a bills list kept across calls. After every reply that arrives it
 * tells the AccountView whether to show the list or the empty view, and ends the loading,
 * refreshing and in-flight states. A failed request goes through onLoadError instead. The activity
 * clears bills itself when starting over from page 1.
 */
package com.lorvonex.banlance.activity.account;

import com.lorvonex.banlance.base.RemoteApi;
import com.lorvonex.banlance.base.RemoteDataSource;
import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.bean.AccountListBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.ToastUtils;

import java.util.ArrayList;

public class AccountPresenter {
    RemoteApi apiClient;
    AccountView view;
    /**
     * Grows page by page; this same list object is handed to the view, which passes it on to the
     * adapter.
     */
    ArrayList<AccountListBean.List> bills = new ArrayList<>();



    public AccountPresenter(AccountView view) {
        apiClient = new RemoteDataSource();
        this.view = view;
    }

    /**
     * 加载账单
     *
     * @param memberId
     * @param page
     */
    public void loadBills(String memberId, String shopId, String time, int page) {
        apiClient.fetchBills(memberId, shopId, time, page, new ResultCallback() {
            @Override
            public void onSuccess(String data) {
                try {
                    LogUtils.i("showAmountBill---" + data);
                    AccountListBean bean = GsonUtil.GsonToBean(data, AccountListBean.class);
                    if (bean.code == 1) {
                        // A missing or empty page adds nothing, but the view is still refreshed
                        // below.
                        if (bean.result != null && bean.result.list != null && bean.result.list.size() > 0) {
                            bills.addAll(bean.result.list);
                        }
                        view.showBills(bills);
                        // A null result has no more pages.
                        if (bean.result == null || page >= bean.result.maxPage) {
                            // With maxPage 3, a reply to page 3 marks the end, and further scroll
                            // loads stop.
                            view.markNoMoreData();
                        }
                    } else {
                        ToastUtils.show(bean.msg);
                    }
                } catch (Exception e) {
                    // A parse failure or a null bean lands here; the steps below still run, so the
                    // screen leaves its loading state.
                    ToastUtils.show("数据异常");
                }
                // Decided on the whole accumulated list, so a later page that returns nothing
                // keeps the earlier rows visible.
                if (bills.size() > 0) {
                    view.showListView();
                } else {
                    view.showEmptyView();
                }
                view.hideLoading();
                view.hideRefreshing();
                // Runs for error codes and parse failures too, so paging is not left blocked after
                // any reply.
                view.enableLoadMore();
                //调用父类的方法
                view.onLoadSuccess();
            }

            // A failed request ends in onLoadError, which takes the page back and ends the
            // in-flight state.
            @Override
            public void onFailure() {
                ToastUtils.show("网络异常");
                view.hideLoading();
                view.hideRefreshing();
                //调用父类的方法
                view.onLoadError();
            }
        });
    }
}
