/*
 * Loads an order's details and its participant pages through a JoinDetailsLoader and pushes parsed
 * results to a JoinDetailsView. Both loads take the id from view.getJoinId(); responses are parsed
 * with Gson, a code other than 1 shows the server message as a toast, and parse errors show a
 * generic data-error toast. Participant pages accumulate in one list shared across calls.
 */
package com.lorvonex.banlance.activity.joindetails;

import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.bean.JoinInfoBean;
import com.lorvonex.banlance.bean.JoinPersonListBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.ToastUtils;

import java.util.ArrayList;

public class JoinDetailsPresenter {

    JoinDetailsView view;
    /**
     * Created here rather than passed in, so every presenter uses JoinDetailsRequestImpl.
     */
    JoinDetailsLoader request = new JoinDetailsRequestImpl();

    public JoinDetailsPresenter(JoinDetailsView view) {
        this.view = view;
    }

    public void loadJoinInfo() {
        request.load(view.getJoinId(), new ResultCallback() {
            @Override
            public void onSuccess(String json) {
                try {
                    LogUtils.i("JoinInfoBean---" + json);
                    try {
                        JoinInfoBean info = GsonUtil.GsonToBean(json, JoinInfoBean.class);

                        if (info.code == 1) {
                            view.showJoinInfo(info.result);
                        } else {
                            ToastUtils.show(info.msg);
                        }
                    } catch (Exception e) {
                        ToastUtils.show("数据异常");
                    }

                } catch (Exception e) {
                    ToastUtils.show("数据异常");
                }
                // hideLoading and stopRefresh run after success, server error or parse error
                // alike, and on network failure as well.
                view.hideLoading();
                view.stopRefresh();
            }

            @Override
            public void onFailure() {
                ToastUtils.show("网络异常");
                view.hideLoading();
                view.stopRefresh();
            }
        });
    }

    /**
     * Accumulates participants across pages; the same list instance is handed to showJoinPersons
     * every time.
     */
    ArrayList<JoinPersonListBean.List> persons = new ArrayList<>();

    public void loadJoinPersons(final int pageNum) {
        request.load(view.getJoinId(), pageNum, new ResultCallback() {
            @Override
            public void onSuccess(String json) {
                LogUtils.i("queryUser---" + json);
                try {
                    JoinPersonListBean info = GsonUtil.GsonToBean(json, JoinPersonListBean.class);

                    if (info.code == 1) {
                        // Page 1 starts over, so a refresh replaces the list while later pages
                        // append; pages 1 then 2 of 10 rows each leave 20 entries.
                        if (pageNum == 1){
                            persons.clear();
                        }
                        if (info.result != null && info.result.list != null && info.result.list.size() > 0){
                            persons.addAll(info.result.list);
                        }
                        view.showJoinPersons(persons);
                        // A null result, or pageNum at or past maxPage, signals the end of the
                        // list.
                        if (info.result == null || pageNum >= info.result.maxPage){
                            view.onNoMoreData();
                        }
                    } else {
                        ToastUtils.show(info.msg);
                    }
                } catch (Exception e) {
                    ToastUtils.show("数据异常");
                }
                // Runs for any response that arrived, parsed or not; only a network failure calls
                // onLoadFailed instead.
                view.onLoadFinished();
            }

            @Override
            public void onFailure() {
                ToastUtils.show("网络异常");
                view.onLoadFailed();
            }
        });
    }
}
