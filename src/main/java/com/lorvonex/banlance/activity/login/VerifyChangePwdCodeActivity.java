/*
 * Checks the SMS code sent to the user's current phone (a fixed "type" of "2") and, once the
 * server accepts it, passes the phone and code to the next screen. flowType, read from the "type"
 * extra, picks that screen: values ending in "forget_pwd" open SetPwdActivity in "change_pwd"
 * mode, and any other value opens ChangePhoneActivity. The code view's completion listener posts
 * the check. The 60-second countdown and resend logic match the change-phone screen: countAnimator
 * is replaced only after the server accepts a resend, and onDestroy cancels the current one. Every
 * verification response, accepted or not, clears the entered code.
 */
package com.lorvonex.banlance.activity.login;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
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
import com.lorvonex.banlance.utils.SpUtils;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.view.SixPwdNewView;
import com.lorvonex.banlance.view.TitleBar;

import okhttp3.Call;
import okhttp3.Response;

public class VerifyChangePwdCodeActivity extends BaseActivity {


    private SixPwdNewView codeInput;
    private TextView countdownText;
    /**
     * The running 60 s countdown. A resend tap stops it, a resend that the server accepts starts
     * a new one, and onDestroy cancels it.
     */
    private ValueAnimator countAnimator;
    /**
     * Holds the "type" extra. It is tested with endsWith, so any value with the "forget_pwd"
     * suffix selects the password route.
     */
    private String flowType;

    @Override
    protected void initViews() {
        flowType=getIntent().getStringExtra("type");
    }

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_verify_code);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        new TitleBar(this).setLeftIco(R.drawable.back_black).setTitleText("").setLeftIcoListening(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_phone)).setText("已发送至" + getIntent().getStringExtra("telephone"));
        countdownText = findViewById(R.id.tv_time_count);
        codeInput = findViewById(R.id.six_pwds);
        codeInput.initStyle(R.color.transparent, 4, 1.0f, R.color.transparent, R.color.grey, 20);
        codeInput.setShowPwd(false);
        codeInput.setOnTextFinishListener(new SixPwdNewView.OnTextFinishListener() {
            @Override
            public void onFinish(String code) {
                showLoading();
                // Inside the listener, this is the OnTextFinishListener, not the activity. The
                // accepted code is forwarded so that the next screen can send it again as
                // "phoneCode".
                PostRequest request = OkGo.post(ApiUrls.CHECK_PHONE_CODE_URL)
                        .tag(this)
                        .headers("deviceToken",SpUtils.getString("deviceToken"))
                        .headers("platform","1")
                        .headers("AccessToken",UserUtils.getToken())
                        .params("phoneCode",code)
                        .params("phone",getIntent().getStringExtra("telephone"))
                        .params("type","2");
                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s,call,response);
                    }
                    public void handleResponse(String s, Call call, Response response) {
                        try {
                            StateBean stateBean = GsonUtil.GsonToBean(s, StateBean.class);
                            if (stateBean.code == 1) {
                                // Finishing before starting the next screen removes this
                                // verification step from the back stack.
                                finish();
                                // endsWith matches both "forget_pwd" and any longer value ending
                                // in it, such as "x_forget_pwd".
                                if (flowType.endsWith("forget_pwd")) {
                                    Intent intent = new Intent(UIUtils.getContext(), SetPwdActivity.class);
                                    intent.putExtra("phone",getIntent().getStringExtra("telephone"));
                                    // "change_pwd" makes SetPwdActivity return to MainActivity
                                    // after success, instead of logging out and closing the login
                                    // screens.
                                    intent.putExtra("type", "change_pwd");
                                    intent.putExtra("phoneCode",code);
                                    startActivity(intent);
                                } else {
                                    // Every other flowType goes to ChangePhoneActivity with the
                                    // same phone and code extras, but without a "type" extra.
                                    Intent intent = new Intent(UIUtils.getContext(), ChangePhoneActivity.class);
                                    intent.putExtra("phone",getIntent().getStringExtra("telephone"));
                                    intent.putExtra("phoneCode",code);
                                    startActivity(intent);
                                }
                            } else
                                ToastUtils.show(stateBean.msg);
                        } catch (Exception e) {
                            ToastUtils.show("数据异常");
                        }
                        hideLoading();
                        // Clears the code after success, a server rejection and a parse failure,
                        // so a new code can be typed straight away.
                        codeInput.clearText();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtils.show("网络异常");
                        hideLoading();
                        // A network failure clears the entry too, so the user types the code again
                        // rather than resubmitting it.
                        codeInput.clearText();
                    }
                });
            }
        });
        countdownText.setClickable(false);
        // Counts 60 down to 0 over 60 000 ms. The linear interpolator keeps the steps one second
        // apart; at 45 000 ms the label reads "15s".
        countAnimator = ValueAnimator.ofInt(60, 0).setDuration(60 * 1000);
        countAnimator.setInterpolator(new LinearInterpolator());
        //获取当前动画的进度值，整型，从60递减到0
        countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 此处接收到值之后，可以去更新UI
                int currentValue = (Integer) animation.getAnimatedValue();
                countdownText.setText(currentValue + "s");
                // Because the value is truncated, it reaches 1 at 59 000 ms, so the label becomes
                // tappable one second before the animation ends.
                if (currentValue <= 1) {
                    countdownText.setText("重新发送");
                    countdownText.setClickable(true);
                }
            }
        });
        countAnimator.start();
        countdownText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disables the label and cancels the countdown before sending, so a double tap
                // cannot send two resend requests.
                countdownText.setClickable(false);
                countAnimator.cancel();
                showLoading();
                sendCode();
            }
        });
    }

    /**
     * 重新发送验证码并开始计时
     */
    private void sendCode() {
        // The resend carries only the phone number, with no deviceToken, platform or AccessToken
        // headers.
        PostRequest request = OkGo.post(ApiUrls.GET_PHONE_CODE_URL)
                .tag(this).params("phone", getIntent().getStringExtra("telephone"));
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleResponse(s, call, response);
            }

            public void handleResponse(String s, Call call, Response response) {
                LogUtils.i("sssss---------" + s);
                try {
                    StateBean stateBean = GsonUtil.GsonToBean(s, StateBean.class);
                    if (stateBean.code == 1) {
                        // On code 1 the old entry is dropped and a new countdown replaces the old
                        // one.
                        codeInput.clearText();
                        countAnimator = ValueAnimator.ofInt(60, 0).setDuration(60 * 1000);
                        countAnimator.setInterpolator(new LinearInterpolator());
                        //获取当前动画的进度值，整型，从60递减到0
                        countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // 此处接收到值之后，可以去更新UI
                                int currentValue = (Integer) animation.getAnimatedValue();
                                countdownText.setText(currentValue + "s");
                                if (currentValue <= 1) {
                                    countdownText.setText("重新发送");
                                    countdownText.setClickable(true);
                                }
                            }
                        });
                        countAnimator.start();
                    } else
                        ToastUtils.show(stateBean.msg);
                } catch (Exception e) {
                    ToastUtils.show("数据异常");
                }
                // Clickable again when the request finishes, unless a new countdown runs; that one
                // frees the label when it ends.
                countdownText.setClickable(!countAnimator.isRunning());
                hideLoading();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                ToastUtils.show("网络异常");
                // On a network failure the cancelled countdown is not restarted, so the label must
                // be re-enabled here for the user to try again.
                countdownText.setClickable(true);
                hideLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // countAnimator is assigned in initData, so it is set here. Cancelling it stops further
        // label updates once the activity is gone.
        countAnimator.cancel();
    }
}
