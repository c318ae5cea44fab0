/*
 * Performs password login for LoginWithPwdView. It reads phone and password from the view, sends
 * them through LoginHttpModel, and parses the JSON into LoginBean. On code 1 with a result, it
 * stores the user id, phone, access token and shop-owner flag through UserUtils, then asks the
 * view to open the main screen. Otherwise it toasts the server message or a generic error. The
 * loading indicator is hidden on every path.
 */
package com.lorvonex.banlance.activity.login.login_with_pwd;

import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.bean.LoginBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UserUtils;

public class LoginWithPwdPresenter {
    LoginWithPwdView view;
    LoginModel loginModel = new LoginHttpModel();

    public LoginWithPwdPresenter(LoginWithPwdView view) {
        this.view = view;
    }

    public void login() {
        // No showLoading call here; the activity shows loading before calling login.
        loginModel.requestLogin(view.getPhone(), view.getPassword(), new ResultCallback() {
            @Override
            public void onSuccess(String string) {
                try {
                    // the response carries the access token, so only the event is logged
                    LogUtils.i("phonePasswordLogin---");
                    try {
                        LoginBean bean = GsonUtil.GsonToBean(string, LoginBean.class);
                        // Three outcomes: code other than 1 shows the server's msg; code 1 with no
                        // result shows a user-not-found toast; code 1 with a result logs the user
                        // in.
                        if (bean.code == 1) {
                            if (bean.result != null) {
                                // userId is turned into a String by concatenation, for example 42
                                // becomes "42". The session is saved before navigateToMain, so it
                                // already exists when MainActivity starts.
                                UserUtils.setInfo(bean.result.userId + "", bean.result.phone,
                                        bean.result.appAccessToken, bean.result.isShopOwner);
                                view.navigateToMain();
                            } else {
                                ToastUtils.show("用户不存在");
                            }
                        } else {
                            ToastUtils.show(bean.msg);
                        }
                    } catch (Exception e) {
                        ToastUtils.show("数据异常");
                    }
                } catch (Exception e) {
                    ToastUtils.show("数据异常");
                }
                // Sits after both try blocks, so the spinner is hidden on every success-callback
                // path, including after navigation.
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
