/*
 * Loads member pages from a MemberSource and pushes the results to a MemberView. page is shared
 * with the fragment, which sets or raises it before each queryMembers call; the presenter only
 * lowers it after a failure. Results build up in members, which is cleared on page 1 and handed to
 * the view by reference.
 */
package com.lorvonex.banlance.fragment.memberfragment;

import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.bean.MemberListBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.ToastUtils;

import java.util.ArrayList;

public class MemberPresenter {
    public int page = 1;
    MemberView view;
    MemberSource source;
    public ArrayList<MemberListBean.List> members;

    public MemberPresenter(MemberView memberFregment) {
        this.view = memberFregment;
        source = new MemberRepository();
        members = new ArrayList<>();
    }

    public void queryMembers() {
        source.requestMembers(page, new ResultCallback() {
            @Override
            public void onSuccess(String data) {
                LogUtils.i("queryMemberList---------"+data);
                try {
                    MemberListBean bean = GsonUtil.GsonToBean(data, MemberListBean.class);
                    // Only code 1 counts as success; any other code shows the server's message.
                    if (bean.code == 1) {
                        // Page 1 replaces the list's contents, and later pages append to it.
                        if(page==1)
                            members.clear();

                        if (null != bean.result && null != bean.result.list && bean.result.list.size() > 0) {
                            members.addAll(bean.result.list);
                            // The total is updated only when the page has rows.
                            view.showTotal(bean.result.totalNum);
                        }
                        view.showMembers(members);
                        // A null result has no more pages.
                        if (null == bean.result || page >= bean.result.maxPage) {
                            view.setNoMore();
                        }

                    } else {
                        ToastUtils.show(bean.msg);
                    }
                } catch (Exception e) {
                    ToastUtils.show("数据异常");
                }

                // Runs after success, error codes and parse failures alike, so the footer and
                // spinners stop in every case.
                view.hideLoading();
                view.hideFooter();
                view.hideRefresh();
                view.hideNoNet();
            }

            @Override
            public void onFailure() {
                // The failed page is asked for again by the next scroll.
                ToastUtils.show("网络异常");
                // For example, a failed page 3 leaves page at 2, so the next page++ asks for 3
                // again.
                page--;
                view.hideLoading();
                view.hideFooter();
                view.hideRefresh();
                view.showNoNet();
            }
        });
    }
}
