/*
 * Lets a user choose a new phone number. The number is checked locally, then the server is asked
 * whether it is already registered, and only a free number is sent a verification code. The click
 * handler set in initData starts the chain, and checkPhoneRegistered hands over to sendVerifyCode
 * on the free-number path. A successful send opens VerifyChangePhoneActivity with that number.
 * Both requests share the send button and the loading indicator, so every ending path re-enables
 * the one and hides the other.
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
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.bean.BindWxStateBean;
import com.lorvonex.banlance.bean.StateBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.TelNumMatch;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.view.TitleBar;

import okhttp3.Call;
import okhttp3.Response;

public class ChangePhoneActivity extends BaseActivity {

    private EditText etPhone;
    private TextView tvVerifyCode;

    @Override
    protected void initViews() {

    }

    @Override
    protected View createContentView() {
        // Shares its layout with ForgetPwdActivity, so the view ids looked up in initData must
        // exist in that layout.
        return UIUtils.inflate(R.layout.activity_forget_pwd);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        new TitleBar(this)
                .setLeftIco(R.drawable.back_black).setTitleText("修改手机号")
                .setLeftIcoListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        etPhone = findViewById(R.id.et_phone);
        tvVerifyCode = findViewById(R.id.tv_to_vertifycode);
        View ivClose = findViewById(R.id.iv_remove_edit);
        UIUtils.setEditDeleteEvent(ivClose, etPhone);
        tvVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Input is trimmed first, so a field holding only spaces counts as empty and is
                // stopped here.
                if (TextUtils.isEmpty(etPhone.getText().toString().trim())) {
                    ToastUtils.show("手机号不能为空");
                    return;
                }
                // Format checking is left entirely to TelNumMatch; a number that passes both
                // checks goes on to the server check.
                if (!TelNumMatch.isValidPhoneNumber(etPhone.getText().toString().trim())) {
                    ToastUtils.show("请输入正确的手机号码");
                    return;
                }
                // 检查该手机号是否已注册
                checkPhoneRegistered();
            }
        });
    }

        /**
         * The loading indicator shown here, and the disabled button, are freed by whichever
         * callback runs; when the number is free, sendVerifyCode takes them over.
         */
        private void checkPhoneRegistered() {
        showLoading();
        tvVerifyCode.setEnabled(false);
        // The number checked is the one that gets the code and goes on to the next screen, even
        // if the field is edited meanwhile.
        final String phone = etPhone.getText().toString().trim();
        // 先检验此手机号是否已注册
        PostRequest request = OkGo.post(ApiUrls.IS_REGISTER_URL).tag(this).headers("AccessToken", UserUtils.getToken()).params("phone", phone);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleCheckResult(s, call, response);
            }

            public void handleCheckResult(String s, Call call, Response response) {
                LogUtils.i("isRegister0---------" + s);
                try {
                    BindWxStateBean bean = GsonUtil.GsonToBean(s, BindWxStateBean.class);
                    // Code 1 means the check itself succeeded, and result then tells whether the
                    // number is taken. For example, code 1 with result false goes to
                    // sendVerifyCode, while code 1 with result true shows the already-registered
                    // toast.
                    if (bean.code == 1) {
                        // 判断该手机号是否已注册
                        if (bean.result) {
                            ToastUtils.show("该手机号已注册");
                        } else {
                            sendVerifyCode(phone);
                            // Returning here skips the re-enable and hide below, so the button
                            // stays disabled and loading stays up while the code request runs.
                            return;
                        }
                    } else {
                        // Any other code shows the server's own message and frees the screen, so
                        // the user can try again.
                        ToastUtils.show(bean.msg);
                    }
                } catch (Exception e) {
                    // Any exception while parsing or reading the response lands here and is
                    // reported as a data error.
                    ToastUtils.show("数据异常");
                }
                tvVerifyCode.setEnabled(true);
                hideLoading();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                ToastUtils.show("网络异常");
                tvVerifyCode.setEnabled(true);
                hideLoading();
            }
        });
    }

    /**
     * The number arrives as a parameter from checkPhoneRegistered, so the number that was checked
     * is the one that gets the code; this request sends no token header.
     */
    private void sendVerifyCode(final String phone) {
        showLoading();
        tvVerifyCode.setEnabled(false);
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
                    if (bean.code == 1) {
                        // Only code 1 moves on, and the verification screen gets the number under
                        // the telephone key.
                        Intent intent = new Intent(UIUtils.getContext(), VerifyChangePhoneActivity.class);
                        intent.putExtra("telephone", phone);
                        startActivity(intent);
                    } else {
                        ToastUtils.show(bean.msg);
                    }
                } catch (Exception e) {
                    ToastUtils.show("数据异常");
                }
                // Runs after every parsed outcome, including a successful start of the next
                // screen, so the button is usable when the user comes back.
                tvVerifyCode.setEnabled(true);
                hideLoading();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                ToastUtils.show("网络异常");
                tvVerifyCode.setEnabled(true);
                hideLoading();
            }
        });
    }
}
