/*
 * Lets a user set a new password after phone verification and posts it to the forget-password
 * endpoint, along with the phone number and verification code taken from the launching Intent.
 * initData sets up the title bar, an over-length warning, the show/hide toggle and the confirm
 * button. The button validates the text locally and only then calls submitPassword, whose callback
 * chooses the next screen from the "type" extra. The confirm button stays disabled from the moment
 * of submission until a response or error arrives.
 */
package com.lorvonex.banlance.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.PostRequest;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.MainActivity;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.bean.StateBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.SpUtils;
import com.lorvonex.banlance.utils.TelNumMatch;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.view.TitleBar;

import okhttp3.Call;
import okhttp3.Response;

public class SetPwdActivity extends BaseActivity {

    private EditText pwdInput;
    private TextView confirmButton;

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_set_pwd);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        new TitleBar(this).setLeftIco(R.drawable.back_black).setTitleText("设置密码").setLeftIcoListening(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        pwdInput=findViewById(R.id.et_pwd);
        pwdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke once the text is longer than 8 characters, so typing a
                // 9th and then a 10th character shows the toast twice. It only warns and never
                // trims the text; the confirm handler is what rejects the length.
                if(!UIUtils.isNull(UIUtils.getEdittext(pwdInput)) && UIUtils.getEdittext(pwdInput).length()>8){
                    ToastUtils.show("请输入6-8位数的密码");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        initPasswordToggle();
        confirmButton=findViewById(R.id.tv_setpwd);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //设置
                if(TextUtils.isEmpty(UIUtils.getEdittext(pwdInput))){
                    ToastUtils.show("请设置密码");
                }else if(UIUtils.getEdittext(pwdInput).length()>8 || UIUtils.getEdittext(pwdInput).length()<6){
                    ToastUtils.show("请设置6-8位数的密码");
                }else if(!TelNumMatch.isMatchCharOrNumber(UIUtils.getEdittext(pwdInput))){
                    ToastUtils.show("密码仅限数字、字母");
                }else {
                    submitPassword();
                }
            }
        });
    }

    /**
     * 提交密码
     */
    private void submitPassword() {
        showLoading();
        // Blocks a second tap from posting a duplicate request; handleResponse and onError both
        // enable the button again.
        confirmButton.setEnabled(false);
        PostRequest request = OkGo.post(ApiUrls.FORGET_PASSWORD_URL)
                .tag(SetPwdActivity.this)
                .headers("deviceToken", SpUtils.getString("deviceToken"))
                .headers("platform", "1")
                .params("phone", getIntent().getStringExtra("phone"))
                .params("phoneCode", getIntent().getStringExtra("phoneCode"))
                .params("password", pwdInput.getText().toString().trim());
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s, call, response);
            }

            public void handleResponse(String s, Call call, Response response) {
                LogUtils.i("forgetPassword---------" + s);
                try {
                    StateBean stateBean = GsonUtil.GsonToBean(s, StateBean.class);
                    // Only code 1 counts as success; any other code shows the server's msg. A body
                    // that cannot be mapped to StateBean falls into the catch and shows "数据异常".
                    if (stateBean.code == 1) {
                        // hasExtra is checked first, so a launch without "type" takes the else
                        // branch instead of calling equals.
                        if (getIntent().hasExtra("type") && getIntent().getStringExtra("type").equals("change_pwd")) {
                            // With "change_pwd" the user stays signed in and goes back to
                            // MainActivity.
                            ToastUtils.show("密码设置成功");
                            finish();
                            startActivity(new Intent(UIUtils.getContext(), MainActivity.class));
                        } else {
                            ToastUtils.show("密码设置成功，快去登录吧");
                            finish();
                            // Clears the session, then closes LoginActivity, ForgetPwdActivity and
                            // this screen, so that back navigation cannot return into the reset
                            // flow. The user then signs in again from LoginMainActivity.
                            UserUtils.logout();
                            UIUtils.finishActivity(LoginActivity.class);
                            UIUtils.finishActivity(ForgetPwdActivity.class);
                            UIUtils.finishActivity(SetPwdActivity.class);
                            startActivity(new Intent(UIUtils.getContext(), LoginMainActivity.class));
                        }
                    } else
                        ToastUtils.show(stateBean.msg);
                } catch (Exception e) {
                    ToastUtils.show("数据异常");
                }
                // Runs after success, a server error and a parse failure alike, so the button and
                // the loading indicator come back on every path that received a response.
                confirmButton.setEnabled(true);
                hideLoading();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                ToastUtils.show("网络异常");
                confirmButton.setEnabled(true);
                hideLoading();
            }
        });
    }

    /**
     * 切换显示密码
     */
    private void initPasswordToggle() {
        // Starts with the icon unselected and the text masked. From here on, the icon's selected
        // flag decides which transformation is applied.
        findViewById(R.id.iv_is_show_pwd).setSelected(false);
        pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        this.findViewById(R.id.iv_is_show_pwd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected means the text is visible: tapping a selected icon masks the text
                // again, and tapping an unselected one shows it as plain text.
                if (findViewById(R.id.iv_is_show_pwd).isSelected()) {
                    findViewById(R.id.iv_is_show_pwd).setSelected(false);
                    pwdInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    findViewById(R.id.iv_is_show_pwd).setSelected(true);
                    pwdInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                //切换后将EditText光标置于末尾
                pwdInput.setSelection(pwdInput.getText().toString().length());
            }
        });
    }
}
