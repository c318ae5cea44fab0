/*
 * Contract the presenter drives: loading, reload, note and account display, plus the member and
 * shop ids for requests.
 */
package com.lorvonex.banlance.activity.myaccountinfo;

import com.lorvonex.banlance.bean.MyAccountBean;

public interface MyAccountView {
    void showLoading();
    void hideLoading();
    void refresh();
    void showNote(String note);
    void showAccountInfo(MyAccountBean.Result userBean);
    String getShopId();
    String getMemberUserId();
}
