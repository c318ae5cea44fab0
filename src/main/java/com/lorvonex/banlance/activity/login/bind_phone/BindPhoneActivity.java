/*
 * Lets a user enter a phone number to bind, checks it on the device, and asks the server to text a
 * code before opening the code-entry screen. The activity implements BindPhoneView, so
 * BindPhonePresenter can read the number, re-enable the send button and trigger navigation;
 * showLoading and hideLoading are inherited. The presenter sends the number through
 * SmsCodeHttpModel and reacts to its ResultCallback. The send button stays disabled from the tap
 * until the presenter's callback runs, so repeated taps cannot start overlapping requests.
 */
package com.lorvonex.banlance.activity.login.bind_phone;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.login.login_with_pwd.LoginWithPwdActivity;
import com.lorvonex.banlance.activity.login.verify_code.VerifyCodeActivity;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.utils.TelNumMatch;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.view.TitleBar;

public class BindPhoneActivity extends BaseActivity implements BindPhoneView {

    private ImageView ivRemoveEdit;
    private TextView tvToVerifyCode;
    private TextView tvLoginWithPwd;
    private EditText etPhone;
    private BindPhonePresenter presenter;

    @Override
    protected View createContentView() {
        // Reuses the activity_login layout, which is why the password-login link in it is hidden
        // further down.
        return UIUtils.inflate(R.layout.activity_login);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The back icon only finishes this screen, with no result passed back.
        new TitleBar(this)
                .setLeftIco(R.drawable.back_black)
                .setTitleText("绑定手机号")
                .setLeftIcoListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });
        presenter = new BindPhonePresenter(this);
        etPhone = findViewById(R.id.et_phone);
        tvToVerifyCode = findViewById(R.id.tv_to_vertifycode);
        tvLoginWithPwd = findViewById(R.id.tv_login_with_pwd);
        // This screen offers only the SMS path, so the shared layout's password-login link is
        // hidden.
        tvLoginWithPwd.setVisibility(View.GONE);
        ivRemoveEdit = (ImageView) findViewById(R.id.iv_remove_edit);
        UIUtils.setEditDeleteEvent(ivRemoveEdit, etPhone);
        tvLoginWithPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UIUtils.getContext(), LoginWithPwdActivity.class));
            }
        });
        tvToVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty first, then format. Input is trimmed first, so a
                // field holding only spaces counts as empty.
                String phone = etPhone.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtils.show("手机号不能为空");
                    return;
                } else if (!TelNumMatch.isValidPhoneNumber(etPhone.getText().toString().trim())) {
                    ToastUtils.show("请输入正确的手机号码");
                    return;
                }
                showLoading();
                // Stays disabled until the presenter calls enableVerifyButton, which it does on
                // success, server error, parse error and network failure alike.
                tvToVerifyCode.setEnabled(false);
                presenter.sendVerifyCode();
            }
        });
    }

    @Override
    public String getPhone() {
        // Trimmed the same way as the value checked in the click handler, so the presenter sends
        // exactly what passed validation.
        return etPhone.getText().toString().trim();
    }

    @Override
    public void enableVerifyButton() {
        tvToVerifyCode.setEnabled(true);
    }

    @Override
    public void navigateToVerifyCode() {
        Intent intent = new Intent(UIUtils.getContext(), VerifyCodeActivity.class);
        // Passes the number and a type tag under the keys telephone and type; the receiving screen
        // must read the same keys.
        intent.putExtra("telephone", etPhone.getText().toString().trim());
        intent.putExtra("type", "wx_login_bind_phone");
        startActivity(intent);
    }

}
