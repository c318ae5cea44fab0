/*
 * Connects the account screen to the network layer. Each method sends a request through
 * AccountApi, parses the callback body with Gson and checks code == 1, then either updates the
 * view or toasts the server's msg. A parse failure and a network failure each get their own toast.
 * changeAmount and setNote show the loading indicator themselves and, on success, hand over to
 * view.refresh() to reload the account. loadAccount expects its caller to have shown loading
 * already, and it hides loading on every path.
 */
package com.lorvonex.banlance.activity.myaccountinfo;

import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.bean.MyAccountBean;
import com.lorvonex.banlance.bean.StateBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.ToastUtils;

public class AccountPresenter {

    /**
     * Created in the constructor, so each presenter has its own AccountApiImpl.
     */
    AccountApi api;
    MyAccountView view;

    public AccountPresenter(MyAccountView view) {
        this.api = new AccountApiImpl();
        this.view = view;
    }

    /**
     * Does not call showLoading itself. MyAccountActivity calls it before the first load, and
     * refresh() calls it before each later one.
     */
    public void loadAccount(){
        api.fetchAccount(view.getMemberUserId(), view.getShopId(), new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtils.i("getAccountData---" + result);
                    MyAccountBean bean = GsonUtil.GsonToBean(result, MyAccountBean.class);
                    // If parsing throws or yields a null bean, reading code throws, and the catch
                    // shows the data-error toast.
                    if (bean.code == 1) {
                        // code == 1 with no result leaves the screen unchanged; hideLoading still
                        // runs below.
                        if(bean.result!=null){
                            view.showAccountInfo(bean.result);
                        }
                    } else {
                        ToastUtils.show(bean.msg);
                    }
                } catch (Exception e) {
                    ToastUtils.show("数据异常");
                }
                view.hideLoading();
            }

            @Override
            public void onFailure() {
                ToastUtils.show("网络异常");
                view.hideLoading();
            }
        });
    }

    /**
     * Unlike loadAccount, this shows loading itself. cost is forwarded without checks, so
     * validating it against the balance stays in the activity.
     */
    public void changeAmount(String userId, int type, double cost){
        view.showLoading();
        api.changeAmount(userId,type,cost, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtils.i("changeAmount---" + result);
                    StateBean bean = GsonUtil.GsonToBean(result, StateBean.class);
                    if (bean.code == 1) {
                        ToastUtils.show("记账成功");
                        // refresh shows loading again and reloads the account, so the new balance
                        // replaces the old accountInfo; the reload hides loading when it ends.
                        view.refresh();
                        return;
                    } else {
                        ToastUtils.show(bean.msg);
                    }
                } catch (Exception e) {
                    ToastUtils.show("数据异常");
                }
                view.hideLoading();
            }

            @Override
            public void onFailure() {
                ToastUtils.show("网络异常");
                view.hideLoading();
            }
        });
    }

    public void setNote(String memberId,String note){
        view.showLoading();
        api.setNote(memberId,note, new ResultCallback() {
            @Override
            public void onSuccess(String result) {
                try {
                    LogUtils.i("setNote---" + result);
                    StateBean bean = GsonUtil.GsonToBean(result, StateBean.class);
                    if (bean.code == 1) {
                        ToastUtils.show("备注设置成功");
                        // The note is shown at once from the local value. The reload then replaces
                        // the screen with the server's copy, and the return skips hideLoading as
                        // in changeAmount.
                        view.showNote(note);
                        view.refresh();
                        return;
                    } else {
                        ToastUtils.show(bean.msg);
                    }
                } catch (Exception e) {
                    ToastUtils.show("数据异常");
                }
                view.hideLoading();
            }

            @Override
            public void onFailure() {
                ToastUtils.show("网络异常");
                view.hideLoading();
            }
        });
    }
}
