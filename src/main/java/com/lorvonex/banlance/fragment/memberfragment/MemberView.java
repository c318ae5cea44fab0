/*
 * Callbacks the presenter uses to drive the member screen: loading, refresh, footer and no-network
 * states, the end of paging, the list and the total.
 */
package com.lorvonex.banlance.fragment.memberfragment;

import com.lorvonex.banlance.bean.MemberListBean;

import java.util.ArrayList;

public interface MemberView {

    public void showLoading();

    public void hideLoading();

    public void hideNoNet();

    public void showNoNet();

    public void showError(String msg);

    public void hideRefresh();

    public void hideFooter();

    public void setNoMore();

    public void showMembers(ArrayList<MemberListBean.List> list);

    public void showTotal(int totalNum);
}
