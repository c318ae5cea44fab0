/*
 * Handles phone-number login by verification code. The entered number is validated, a code is
 * requested, and VerifyCodeActivity opens with the number and type login. A link switches to
 * LoginWithPwdActivity without closing this screen. The send button and loading indicator are
 * locked during the request and restored by both the success and error paths.
 */
package com.lorvonex.banlance.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.login.login_with_pwd.LoginWithPwdActivity;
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

public class LoginActivity extends BaseActivity {

    private EditText etPhone;
    private TextView tvSendCode;
    private TextView tvLoginWithPwd;
    private ImageView ivRemoveEdit;

    @Override
    protected void initViews() {

    }

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_login);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        new TitleBar(this)
                .setLeftIco(R.drawable.back_black).setTitleText("登录")
                .setLeftIcoListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        etPhone = findViewById(R.id.et_phone);
        tvSendCode = findViewById(R.id.tv_to_vertifycode);
        tvLoginWithPwd = findViewById(R.id.tv_login_with_pwd);
        ivRemoveEdit = findViewById(R.id.iv_remove_edit);
        // The clear icon is wired to the phone field through the shared UIUtils helper, as in the
        // other phone-entry screens.
        UIUtils.setEditDeleteEvent(ivRemoveEdit, etPhone);
        tvLoginWithPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen stays on the back stack, so backing out of password login returns
                // here.
                startActivity(new Intent(UIUtils.getContext(), LoginWithPwdActivity.class));
            }
        });
        tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Whitespace-only input is caught as empty because the text is trimmed before the
                // test.
                if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                    ToastUtils.show("手机号不能为空");
                    return;
                }
                // Format rules come from TelNumMatch; only a number that passes both checks
                // triggers a request.
                if (!TelNumMatch.isValidPhoneNumber(etPhone.getText().toString().trim())) {
                    ToastUtils.show("请输入正确的手机号码");
                    return;
                }
                sendVerifyCode();
            }
        });
    }

    /**
     * The request carries only the phone parameter and no token header.
     */
    private void sendVerifyCode() {
        showLoading();
        tvSendCode.setEnabled(false);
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
                    // For example, a response with code 1 opens VerifyCodeActivity, while code 0
                    // shows the server's msg and leaves the user here to retry.
                    if (bean.code == 1) {
                     Intent intent = new Intent(UIUtils.getContext(), VerifyCodeActivity.class);
                     intent.putExtra("telephone", phone);
                     // The login type is what separates this launch from the forgot-password one,
                     // which opens the same activity.
                     intent.putExtra("type", "login");
                     startActivity(intent);
                    } else {
                        ToastUtils.show(bean.msg);
                    }
                } catch (Exception e) {
                    // Exceptions from parsing or reading the bean are reported as a data error.
                    ToastUtils.show("数据异常");
                }
                // Runs on every parsed outcome, so the button is active again if the user comes
                // back.
                tvSendCode.setEnabled(true);
                hideLoading();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                // On network failure, the same reset happens after the toast.
                ToastUtils.show("网络异常");
                tvSendCode.setEnabled(true);
                hideLoading();
            }
        });
    }
}
