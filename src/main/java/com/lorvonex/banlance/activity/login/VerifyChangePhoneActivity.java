/*
 * Confirms a new phone number with the SMS code sent to it, and on success saves it as the user's
 * phone. The number comes in as the "telephone" extra. When the code view reports that entry is
 * complete, the code and number are posted with the user's access token to the change-phone
 * endpoint. A 60-second ValueAnimator drives the resend label: it starts in initData, a tap on the
 * label cancels it and calls sendCode, and only a resend the server accepts starts a new
 * countdown. onDestroy cancels whichever animator countAnimator holds at that moment.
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
import com.lorvonex.banlance.activity.MainActivity;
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

public class VerifyChangePhoneActivity extends BaseActivity {


    private SixPwdNewView codeInput;
    private TextView countdownText;
    /**
     * The running 60 s countdown. A resend tap stops it, a resend that the server accepts starts
     * a new one, and onDestroy cancels it.
     */
    private ValueAnimator countAnimator;

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_verify_code);
    }

    @Override
    protected void initViews() {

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
                // Each completed entry posts at once. Unlike the resend path, this request leaves
                // the entered code in the view whatever the outcome.
                showLoading();
                // Inside the anonymous listener, this refers to the OnTextFinishListener, not the
                // activity, so the request is tagged with the listener object.
                PostRequest request = OkGo.post(ApiUrls.CHANGE_PHONE_URL)
                        .tag(this)
                        .headers("deviceToken",SpUtils.getString("deviceToken"))
                        .headers("platform","1")
                        .headers("AccessToken",UserUtils.getToken())
                        .params("targetPhoneCode",code)
                        .params("targetPhone",getIntent().getStringExtra("telephone"));
                request.execute(new StringCallback() {
                    @Override
                    public void onSuccess(String s, Call call, Response response) {
                        handleResponse(s,call,response);
                    }
                    public void handleResponse(String s, Call call, Response response) {
                        try {
                            StateBean stateBean = GsonUtil.GsonToBean(s, StateBean.class);
                            // The stored phone number is updated only after the server accepts the
                            // change, and then MainActivity opens. Any other code shows the
                            // server's msg and leaves this screen open for another attempt.
                            if (stateBean.code == 1) {
                                finish();
                                UserUtils.setPhoneNum(getIntent().getStringExtra("telephone"));
                                ToastUtils.show("手机号更换成功");
                                startActivity(new Intent(UIUtils.getContext(), MainActivity.class));
                            } else
                                ToastUtils.show(stateBean.msg);
                        } catch (Exception e) {
                            ToastUtils.show("数据异常");
                        }
                        // Runs after success, a server error and a parse failure alike.
                        hideLoading();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtils.show("网络异常");
                        hideLoading();
                    }
                });
            }
        });
        // The label cannot be tapped until the countdown reaches its last second.
        countdownText.setClickable(false);
        // ofInt(60, 0) over 60 000 ms with a linear interpolator lowers the value by one per
        // second: at 30 000 ms it shows 30.
        countAnimator = ValueAnimator.ofInt(60, 0).setDuration(60 * 1000);
        countAnimator.setInterpolator(new LinearInterpolator());
        //获取当前动画的进度值，整型，从60递减到0
        countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 此处接收到值之后，可以去更新UI
                int currentValue = (Integer) animation.getAnimatedValue();
                countdownText.setText(currentValue + "s");
                // The int value is truncated, so at 59 000 ms it is 60 − 59 = 1. The label
                // therefore switches to resend and becomes tappable during the final second, and a
                // later update with 0 sets the same text again.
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
                // Disables the label and stops the countdown before the request starts, so a quick
                // second tap cannot send two resend requests.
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
        // The resend request sends only the phone number, without the deviceToken, platform or
        // AccessToken headers used by the verification post.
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
                        // Clears digits typed against the old code, so they are not kept for the
                        // new one.
                        codeInput.clearText();
                        // Replaces the reference held in the field. The previous animator was
                        // already cancelled by the tap that led here, so only the new one updates
                        // the label.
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
                // Clickable again as soon as the request ends, unless a new countdown runs; that one
                // frees the label when it ends.
                countdownText.setClickable(!countAnimator.isRunning());
                hideLoading();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                ToastUtils.show("网络异常");
                // No new countdown starts after a network failure, so the label is re-enabled at
                // once and keeps the last text the cancelled animator wrote.
                countdownText.setClickable(true);
                hideLoading();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // countAnimator is set in initData before any resend, so it is non-null here. Cancelling
        // it stops update callbacks from writing to views after the activity is destroyed.
        countAnimator.cancel();
    }
}
