/*
 * Phone-and-password login screen. It checks the number and a 6–8 character password on the
 * device, then has LoginWithPwdPresenter send them. On success it closes earlier login screens and
 * opens MainActivity. The activity implements LoginWithPwdView, giving the presenter trimmed input
 * and a navigation hook; showLoading and hideLoading are inherited. A text watcher warns once the
 * password grows past 8 characters, and an eye icon switches the field between masked and plain
 * text.
 */
package com.lorvonex.banlance.activity.login.login_with_pwd;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.MainActivity;
import com.lorvonex.banlance.activity.login.ForgetPwdActivity;
import com.lorvonex.banlance.activity.login.LoginActivity;
import com.lorvonex.banlance.activity.login.LoginMainActivity;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.utils.TelNumMatch;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.view.TitleBar;

public class LoginWithPwdActivity extends BaseActivity implements LoginWithPwdView {
    private EditText etPhone, etPassword;
    private TextView tvForgetPwd, tvLogin;

    @Override
    protected View createContentView() {
        // Uses its own layout, unlike the bind-phone screen.
        return UIUtils.inflate(R.layout.activity_login_with_pwd);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        new TitleBar(this)
                .setLeftIco(R.drawable.back_black)
                .setTitleText("密码登录")
                .setLeftIcoListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                });

        etPhone = (EditText) findViewById(R.id.et_phone);
        ImageView ivDeleteInput = findViewById(R.id.iv_remove_edit);
        UIUtils.setEditDeleteEvent(ivDeleteInput, etPhone);
        etPassword = (EditText) findViewById(R.id.et_pwd);
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Fires on every change while the value is longer than 8, so typing a 9th and then
                // a 10th character shows the toast twice. The text itself is not cut.
                if (!UIUtils.isNull(UIUtils.getEdittext(etPassword)))
                    if (UIUtils.getEdittext(etPassword).length() > 8) {
                        ToastUtils.show("请输入6-8位数的密码");
                        return;
                    }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Sets the masked starting state before any text can be typed or shown.
        setupPasswordToggle();


        tvLogin = findViewById(R.id.tv_login);
        tvForgetPwd = findViewById(R.id.tv_forget_pwd);
        //关联视图
        LoginWithPwdPresenter presenter = new LoginWithPwdPresenter(this);

        tvForgetPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(UIUtils.getContext(),ForgetPwdActivity.class));
            }
        });
        // The presenter is a local in initData, captured by this listener, so it lives as long as
        // the listener holds it.
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: phone empty, phone format, password empty, then password
                // length. Only lengths 6 to 8 inclusive reach the presenter; for example, 5
                // characters shows the length toast and 7 characters starts login.
                if (TextUtils.isEmpty(UIUtils.getEdittext(etPhone))) {
                    ToastUtils.show("请输入手机号码");
                    return;
                } else if (!TelNumMatch.isValidPhoneNumber(etPhone.getText().toString().trim())) {
                    ToastUtils.show("请输入正确的手机号码");
                    return;
                }
                if (TextUtils.isEmpty(UIUtils.getEdittext(etPassword))) {
                    ToastUtils.show("请输入密码");
                    return;
                } else if (UIUtils.getEdittext(etPassword).length() <= 8 && UIUtils.getEdittext(etPassword).length() >= 6) {
                    // Loading is shown here rather than in the presenter; the presenter's callback
                    // hides it on every outcome.
                    showLoading();
                    presenter.login();
                    return;
                } else {
                    ToastUtils.show("请输入6-8位数的密码");
                }
            }
        });
    }

    @Override
    public String getPhone() {
        return etPhone.getText().toString().trim();
    }

    @Override
    public String getPassword() {
        // Trimmed, so leading or trailing spaces are never sent as part of the password.
        return etPassword.getText().toString().trim();
    }

    @Override
    public void navigateToMain() {
        // Closes this screen and asks UIUtils to finish LoginActivity and LoginMainActivity before
        // MainActivity starts.
        finish();
        UIUtils.finishActivity(LoginActivity.class);
        UIUtils.finishActivity(LoginMainActivity.class);
        startActivity(new Intent(UIUtils.getContext(), MainActivity.class));
    }

    /**
     * The icon's selected flag tracks the field state: selected means plain text, unselected means
     * masked. Each tap flips both together.
     */
    private void setupPasswordToggle() {
        findViewById(R.id.iv_is_show_pwd).setSelected(false);
        etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());

        findViewById(R.id.iv_is_show_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (findViewById(R.id.iv_is_show_pwd).isSelected()) {
                    findViewById(R.id.iv_is_show_pwd).setSelected(false);
                    etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    findViewById(R.id.iv_is_show_pwd).setSelected(true);
                    etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                // Puts the cursor back at the end after the transformation swap, so typing
                // continues after the last character.
                etPassword.setSelection(etPassword.getText().toString().length());
            }
        });
    }
}
