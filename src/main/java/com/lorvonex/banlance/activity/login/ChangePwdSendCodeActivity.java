/*
 * Sends a verification code to the number already stored for the user, as the first step of a
 * password or phone change. The type extra read in initViews decides the description text. Once
 * the server accepts the request, that type and the stored number are passed on to
 * VerifyChangePwdCodeActivity. The send button is disabled and loading shown while the request
 * runs, and both are restored whichever callback runs.
 */
package com.lorvonex.banlance.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.bean.StateBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.view.TitleBar;

import okhttp3.Call;
import okhttp3.Response;

public class ChangePwdSendCodeActivity extends BaseActivity {

    private TextView tvPhone;
    private TextView tvSendCode;
    private String type;

    @Override
    protected void initViews() {
        // This extra is required: if it is missing, type is null and the type.equals check in
        // initData throws.
        type = getIntent().getStringExtra("type");
    }

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_changepwd_sendcode);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        new TitleBar(this)
                .setLeftIco(R.drawable.back_black).setTitleText("")
                .setLeftIcoListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        tvPhone = findViewById(R.id.tv_phone);
        String phoneNumber = UserUtils.getPhoneNumber();
        // Masks the middle digits, keeping characters 0-2 and 7-10: "12345678901" becomes
        // "123****8901". The stored number must be at least 11 characters long, or substring
        // throws.
        String phone = phoneNumber.substring(0, 3) + "****" + phoneNumber.substring(7, 11);
        tvPhone.setText(phone);
        tvSendCode = findViewById(R.id.tv_to_vertifycode);
        // 更改手机号
        if (type.equals("change_phone")) {
            TextView tvDesc = findViewById((R.id.tv_desc));
            tvDesc.setText("当前绑定手机号");
        }
        tvSendCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });
    }

    private void sendVerifyCode() {
        showLoading();
        tvSendCode.setEnabled(false);
        // The number is read again from the stored user data, not from the masked label.
        PostRequest request = OkGo.post(ApiUrls.GET_PHONE_CODE_URL).tag(this).params("phone", UserUtils.getPhoneNumber());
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
                        Intent intent = new Intent(UIUtils.getContext(), VerifyChangePwdCodeActivity.class);
                        intent.putExtra("telephone", UserUtils.getPhoneNumber());
                        // The next screen receives the same type this one was opened with.
                        intent.putExtra("type", type);
                        startActivity(intent);
                    } else {
                        ToastUtils.show(bean.msg);
                    }
                } catch (Exception e) {
                    ToastUtils.show("数据异常");
                }
                // Reached after success as well, so the button is usable again when the user
                // returns.
                tvSendCode.setEnabled(true);
                hideLoading();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                ToastUtils.show("网络异常");
                tvSendCode.setEnabled(true);
                hideLoading();
            }
        });
    }
}
