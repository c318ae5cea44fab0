/*
 * Loads pages of records through RecordModel and pushes them to a RecordView. Every page that
 * arrives is kept in records. The URL, shop id and member id are read from the view on each call,
 * and the page number comes from the caller. A successful response is parsed into HomeListBean,
 * and its items are appended. The whole list is then shown, the no-more, empty or content state is
 * set, and the loading indicators are cleared. A network failure shows the no-net state instead.
 */
package com.lorvonex.banlance.fragment.record;

import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.bean.HomeListBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.ToastUtils;

import java.util.ArrayList;

public class RecordPresenter {

    RecordLoader dataSource;
    RecordView view;

    /**
     * Accumulates the items of every successful page. Nothing in this class removes entries.
     */
    public ArrayList<HomeListBean.List> records = new ArrayList<>();

    public RecordPresenter(RecordView view) {
        this.view = view;
        dataSource = new RecordModel();
    }

    public void loadRecords(String lotteryType, String recordType, int page) {
        dataSource.requestRecords(view.getRecordUrl(),view.getShopId(), view.getMemberId(), lotteryType, recordType, page, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("showJoinRecord---------" + result);
                // Any exception while parsing or updating the view lands in the catch and only
                // shows a toast. The indicator calls after the try still run.
                try {
                    HomeListBean homeListBean = GsonUtil.GsonToBean(result, HomeListBean.class);
                    // Only code 1 counts as success. Any other code shows the server's msg and
                    // leaves the list and paging state untouched.
                    if (homeListBean.code == 1) {
                        if (homeListBean.result != null && homeListBean.result.list != null) {
                            if (homeListBean.result.list.size() > 0) {
                                records.addAll(homeListBean.result.list);
                            }
                        }
                        // The full accumulated list is passed on each call, not just the newly
                        // received page.
                        view.showRecords(records);
                        // Paging stops once the view's current page reaches maxPage, e.g. page 3
                        // with maxPage 3 marks no more, or when there is no result.
                        if (homeListBean.result == null || view.getPage() >= homeListBean.result.maxPage) {
                            view.markNoMore();
                        }
                        // The empty state appears only when no page so far has contributed an
                        // item.
                        if (records.size() > 0) {
                            view.showContent();
                        } else {
                            view.showEmpty();
                        }
                    } else {
                        ToastUtils.show(homeListBean.msg);
                    }
                } catch (Exception e) {
                    ToastUtils.show("数据异常");
                }
                // These four calls run after a success code, an error code or a caught exception
                // alike.
                view.hideLoading();
                view.finishLoading();
                view.hideRefreshing();
                view.hideNoNet();
            }

            @Override
            public void onFailure() {
                ToastUtils.show("网络异常");
                view.hideLoading();
                view.hideRefreshing();
                view.showNoNet();
            }
        });
    }
}
