/*
 * Starts password recovery. The user types a phone number, it is checked locally, and a
 * verification code is requested for it. On success, VerifyCodeActivity opens with the number and
 * the forget_pwd type. The send button and loading indicator stay locked while the request is in
 * flight and are released in each callback.
 */
package com.lorvonex.banlance.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.login.verify_code.VerifyCodeActivity;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.bean.StateBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.TelNumMatch;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.view.TitleBar;

import okhttp3.Call;
import okhttp3.Response;

public class ForgetPwdActivity extends BaseActivity {

    private EditText etPhone;
    private TextView tvSendCode;

    @Override
    protected void initViews() {

    }

    @Override
    protected View createContentView() {
        // Uses the same layout as ChangePhoneActivity; only the title set in initData tells the
        // two screens apart.
        return UIUtils.inflate(R.layout.activity_forget_pwd);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        new TitleBar(this)
                .setLeftIco(R.drawable.back_black).setTitleText("忘记密码")
                .setLeftIcoListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        etPhone = findViewById(R.id.et_phone);
        tvSendCode = findViewById(R.id.tv_to_vertifycode);
        View ivClose = findViewById(R.id.iv_remove_edit);
        UIUtils.setEditDeleteEvent(ivClose, etPhone);
        tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trimmed input is tested, so whitespace alone is rejected as empty.
                if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                    ToastUtils.show("手机号不能为空");
                    return;
                }
                // Validity is whatever TelNumMatch decides. Both checks run before any loading
                // state is set, so a rejection leaves the screen untouched.
                if (!TelNumMatch.isValidPhoneNumber(etPhone.getText().toString().trim())) {
                    ToastUtils.show("请输入正确的手机号码");
                    return;
                }
                sendVerifyCode();
            }
        });
    }

    private void sendVerifyCode() {
        showLoading();
        tvSendCode.setEnabled(false);
        // No registration check is made here, so the server's response decides what happens with
        // an unknown number.
        // The number that gets the code is the one passed on, even if the field is edited meanwhile.
        final String phone = etPhone.getText().toString().trim();
        PostRequest request = OkGo.post(ApiUrls.GET_PHONE_CODE_URL).tag(this).params("phone", phone);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleSendResult(s, call, response);
            }

            public void handleSendResult(String s, Call call, Response response) {
                LogUtils.i("sssss---------" + s);
                try {
                    StateBean bean = GsonUtil.GsonToBean(s, StateBean.class);
                    // Code 1 is the only success; any other code shows the server's msg and stays
                    // on this screen.
                    if (bean.code == 1) {
                        Intent intent = new Intent(UIUtils.getContext(), VerifyCodeActivity.class);
                        intent.putExtra("telephone", phone);
                        // This value is the only difference from the login flow, which opens the
                        // same activity with login as its type.
                        intent.putExtra("type", "forget_pwd");
                        startActivity(intent);
                    } else {
                        ToastUtils.show(bean.msg);
                    }
                } catch (Exception e) {
                    // Failures while parsing or reading fields end here with a data-error toast
                    // instead of escaping the callback.
                    ToastUtils.show("数据异常");
                }
                // Released on every parsed outcome, including after the next screen starts.
                tvSendCode.setEnabled(true);
                hideLoading();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // A failed request shows a network error toast and releases the screen the same
                // way.
                ToastUtils.show("网络异常");
                tvSendCode.setEnabled(true);
                hideLoading();
            }
        });
    }
}
