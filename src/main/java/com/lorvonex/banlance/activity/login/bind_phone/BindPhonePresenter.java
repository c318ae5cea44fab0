/*
 * Runs the SMS-code request for the bind screen. It reads the phone from the view, sends it
 * through SmsCodeHttpModel, and turns the JSON reply into navigation or a toast. On every outcome
 * it re-enables the send button and hides the loading indicator.
 */
package com.lorvonex.banlance.activity.login.bind_phone;

import com.lorvonex.banlance.base.ResultCallback;
import com.lorvonex.banlance.bean.StateBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.ToastUtils;

public class BindPhonePresenter {
    BindPhoneView view;
    SmsCodeModel smsModel = new SmsCodeHttpModel();

    public BindPhonePresenter(BindPhoneView view) {
        this.view = view;
    }

    public void sendVerifyCode() {
        view.showLoading();
        smsModel.requestSmsCode(view.getPhone(), new ResultCallback() {
            @Override
            public void onSuccess(String s) {
                LogUtils.i("sssss---------" + s);
                try {
                    StateBean stateBean = GsonUtil.GsonToBean(s, StateBean.class);
                    // Only code 1 counts as success; any other code shows the server's msg. Any
                    // exception while parsing or reading the bean lands in the catch and shows a
                    // generic toast.
                    if (stateBean.code == 1) {
                        view.navigateToVerifyCode();


                    } else {
                        ToastUtils.show(stateBean.msg);

                    }

                } catch (Exception e) {
                    ToastUtils.show("数据异常");

                }
                // Runs after the try/catch, so the button and spinner are reset even after
                // navigation has started.
                view.enableVerifyButton();
                view.hideLoading();
            }

            @Override
            public void onFailure() {
                ToastUtils.show("网络异常");

                view.enableVerifyButton();
                view.hideLoading();

            }
        });
    }
}
