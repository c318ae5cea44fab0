/*
 * Connects the verify-code view to the model. verifyPhoneCode checks the typed code first and, on
 * success, routes by flag to phone login, the identity choice or the set-password screen. Each
 * request callback parses the JSON with GsonUtil, treats code 1 as success, otherwise shows the
 * server's msg, and hides loading at the end, also after a parse failure. Phone and role type are
 * read from the view when each request is made, so the view must set its role before calling
 * loginByWx or bindWx.
 */
package com.lorvonex.banlance.activity.login.verify_code;

import com.lorvonex.banlance.activity.login.LoginActivity;
import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.bean.LoginBean;
import com.lorvonex.banlance.bean.StateBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;

/**
 * 验证码页面P
 * */
public class VerifyCodePresenter {
    VerifyCodeView view;
    /**
     * Created directly, so every presenter uses VerifyCodeModelImpl.
     */
    VerifyCodeModel model = new VerifyCodeModelImpl();

    public VerifyCodePresenter(VerifyCodeView view){
        this.view = view;
    }

    /**
     * 手机登录
     * */
    public void loginByPhone(String phoneCode){
        model.phoneLogin(view.getPhone(), phoneCode, new ResultCallback() {
            @Override
            public void onSuccess(String json) {
                LogUtils.i("phoneLogin----" + json);
                try {
                    LoginBean bean = GsonUtil.GsonToBean(json, LoginBean.class);
                    if (bean.code == 1) {
                        // User info is saved before the shop-owner check, so it is stored even
                        // when the next step is the bind dialog.
                        UserUtils.setInfo("" + bean.result.userId, bean.result.phone, bean.result.appAccessToken,bean.result.isShopOwner);
                        // A null isShopOwner leads to the WeChat bind dialog instead of the main
                        // screen.
                        if (bean.result.isShopOwner == null){
                            view.showBindWxDialog();
                        }else {
                            view.goToMain();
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
     * 微信登录——微信绑定到手机号后登录
     * */
    public void loginByWx(String phoneCode) {
        model.registerByPhone(view.getPhone(), phoneCode, view.getRoleType(), new ResultCallback() {
            @Override
            public void onSuccess(String json) {
                LogUtils.i("phoneLogin----" + json);
                try {
                    LoginBean bean = GsonUtil.GsonToBean(json, LoginBean.class);
                    if (bean.code == 1) {
                        // The chosen role string, "0" or "1", is stored as the shop-owner value.
                        UserUtils.setIsShopOwner(view.getRoleType());
                        view.goToMain();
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

    public void bindWx(String wxAuthCode) {
        model.bindWxAccount(view.getPhone(), wxAuthCode, view.getRoleType(), new ResultCallback() {
            @Override
            public void onSuccess(String json) {
                LogUtils.i("bindWx----" + json);
                try {
                    LoginBean bean = GsonUtil.GsonToBean(json, LoginBean.class);
                    if (bean.code == 1) {
                        UserUtils.setIsShopOwner(view.getRoleType());
                        view.goToMain();
                        UIUtils.finishActivity(LoginActivity.class);
                    } else {
                        ToastUtils.show(bean.msg);
                        // A refused bind closes the page after the toast.
                        view.finishPage();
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
     * flag is the screen's "type" extra; the code input is cleared on every outcome, whether
     * through the branches below or onFailure.
     */
    public void verifyPhoneCode(final String phoneCode, final String flag) {
        model.checkPhoneCode(view.getPhone(), phoneCode, new ResultCallback() {
            @Override
            public void onSuccess(String json) {
                LogUtils.i("checkPhoneCode----" + json);
                try {
                    StateBean bean = GsonUtil.GsonToBean(json, StateBean.class);
                    if (bean.code == 1) {
                        // Each known flow shows loading again and the next step starts its own
                        // request or screen; the login request hides loading itself when it ends.
                        if (flag.equals("wx_login_bind_phone")){
                            view.showLoading();
                            // phoneCode goes along so the identity choice can pass it to
                            // loginByWx; this branch falls through, so hideLoading below runs
                            // right after.
                            view.showIdentityChoice("bind", phoneCode);
                        }else if (flag.equals("login")){
                            view.showLoading();
                            loginByPhone(phoneCode);
                            view.clearCodeInput();
                            // Returning skips the hideLoading below, so loading stays shown until
                            // loginByPhone's callback ends; the input was already cleared just
                            // above.
                            return;
                        }else if (flag.equals("forget_pwd")){
                            view.showLoading();
                            view.goToSetPwd(phoneCode);
                        }
                    } else {
                        ToastUtils.show(bean.msg);
                    }
                } catch (Exception e) {
                    ToastUtils.show("数据异常");
                }
                // Reached by the identity and set-password branches, an unknown flag, a server
                // error and a parse failure alike.
                view.hideLoading();
                view.clearCodeInput();
            }

            @Override
            public void onFailure() {
                ToastUtils.show("网络异常");
                view.hideLoading();
                view.clearCodeInput();
            }
        });
    }
}
