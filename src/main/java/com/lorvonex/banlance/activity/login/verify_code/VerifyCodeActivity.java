/*
 * Screen that checks the SMS code sent to the number in the "telephone" extra and drives the next
 * login step through VerifyCodePresenter, which calls back through the VerifyCodeView methods
 * here. When the input view reports a complete code, the presenter verifies it and, according to
 * the "type" extra, logs in, opens the set-password screen or shows the identity choice. A 60 s
 * ValueAnimator counts down on a label that, once it reads "重新发送", requests a new code. For
 * binding WeChat, the confirm dialog starts a WeChat auth request, and the answer arrives in
 * onMessageEvent as a WxAuthResp on EventBus. The server is then asked whether that account is
 * already bound, and an identity choice sends the bind request with the stored auth code.
 */
package com.lorvonex.banlance.activity.login.verify_code;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.MainActivity;
import com.lorvonex.banlance.activity.login.LoginActivity;
import com.lorvonex.banlance.activity.login.LoginMainActivity;
import com.lorvonex.banlance.activity.login.SetPwdActivity;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.AppConstants;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.bean.BindWxStateBean;
import com.lorvonex.banlance.bean.StateBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.SpUtils;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.view.ConfirmDialog;
import com.lorvonex.banlance.view.SixPwdNewView;
import com.lorvonex.banlance.view.TitleBar;
import com.lorvonex.banlance.wxapi.WxAuthResp;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 验证验证码页面
 * */
public class VerifyCodeActivity extends BaseActivity implements VerifyCodeView {

    /**
     * Shows the remaining seconds and, when a countdown ends, the resend text; its click handler
     * asks the server for a new code.
     */
    private TextView countdownView;

    /**
     * The running 60 s countdown. A resend tap stops it, a resend that the server accepts starts
     * a new one, and onDestroy cancels it.
     */
    private ValueAnimator countAnimator;

    /**
     * Code entry; its finish listener hands the typed code to the presenter, and clearCodeInput
     * and an accepted resend both empty it.
     */
    private SixPwdNewView codeInput;

    private VerifyCodePresenter presenter;

    /**
     * Copied from the "type" extra and passed as the flag to verifyPhoneCode, which picks the next
     * step from it: "login", "forget_pwd" or "wx_login_bind_phone".
     */
    private String loginType;

    private View identifyLayout;

    /**
     * The presenter reads this through getRoleType while building its request, so each identity
     * button sets it before calling the presenter.
     */
    private int roleType = 0; // 身份类型，0:普通用户 1:商户

    /**
     * Created only when the bind dialog is confirmed.
     */
    private IWXAPI wxApi;

    /**
     * Set from a successful WeChat auth response and sent later by bindWx once an identity is
     * picked after the "wxlogin" check.
     */
    private String wxAuthCode;

    @Override
    protected void initViews() {
        loginType = getIntent().getStringExtra("type");
    }

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_verify_code);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // This registration lets onMessageEvent receive the WeChat auth result; onDestroy removes
        // it.
        EventBus.getDefault().register(this);
        new TitleBar(VerifyCodeActivity.this).setLeftIco(R.drawable.back_black).setTitleText("")
                .setLeftIcoListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });

        presenter = new VerifyCodePresenter(this);

        //手机号显示
        TextView tvPhone = (TextView) findViewById(R.id.tv_phone);
        tvPhone.setText("已发送至"+getIntent().getStringExtra("telephone"));

        //验证码输入框初始化
        countdownView = (TextView) findViewById(R.id.tv_time_count);
        identifyLayout = findViewById(R.id.ll_identify);
        codeInput = (SixPwdNewView) findViewById(R.id.six_pwds);
        codeInput.initStyle(R.color.transparent, 4, 1, R.color.transparent, R.color.grey, 20);
        codeInput.setShowPwd(false);
        // Gets the complete code; loading stays up until the presenter's callback hides it.
        codeInput.setOnTextFinishListener(new SixPwdNewView.OnTextFinishListener() {
            @Override
            public void onFinish(String code) {
                showLoading();
                presenter.verifyPhoneCode(code,loginType);
            }
        });

        //倒计时控件
        countdownView.setClickable(false);
        // Counts 60 down to 0 over 60000 ms with a linear interpolator, so the value drops by
        // about one per second, e.g. 30 s after start the label reads "30s".
        countAnimator = ValueAnimator.ofInt(60, 0).setDuration(60000);
        countAnimator.setInterpolator(new LinearInterpolator());//匀速
        countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int time = (int)animation.getAnimatedValue();
                countdownView.setText(time+"s");
                // The check is time <= 1 rather than 0, so the resend text replaces "1s" as soon
                // as the value reaches 1 and is set again on the final 0 frame.
                if (time <= 1){
                    countdownView.setText("重新发送");
                    countdownView.setClickable(true);
                }
            }
        });
        countAnimator.start();

        //倒计时为0时，点击可重新获取验证码
        countdownView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                countdownView.setClickable(false);
                // Cancelling stops the updates and leaves the label text as it was; a new
                // countdown is built only if the server accepts the resend.
                countAnimator.cancel();
                showLoading();
                requestVerifyCode();
            }
        });

    }

    /**
     * 获取验证码请求接口
     * */
    private void requestVerifyCode(){
        // Asks the server to send a new code to the "telephone" number, with the request tagged by
        // this activity.
        OkGo.<String>post(ApiUrls.GET_PHONE_CODE_URL)
                .tag(this)
                .params("phone",getIntent().getStringExtra("telephone"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String json, Call call, Response response) {
                        LogUtils.i("sssss---------"+json);
                        try {
                            StateBean bean= GsonUtil.GsonToBean(json,StateBean.class);
                            // Code 1 means the server accepted: the old input is cleared and a
                            // fresh 60 s countdown with the same listener as in initData replaces
                            // the cancelled one.
                            if (bean.code == 1){
                                codeInput.clearText();
                                countAnimator = ValueAnimator.ofInt(60, 0).setDuration(60000);
                                countAnimator.setInterpolator(new LinearInterpolator());//匀速
                                countAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        int time = (int)animation.getAnimatedValue();
                                        countdownView.setText(time+"s");
                                        if (time <= 1){
                                            countdownView.setText("重新发送");
                                            countdownView.setClickable(true);
                                        }
                                    }
                                });
                                countAnimator.start();
                            }else {
                                ToastUtils.show(bean.msg);
                            }
                        }catch (Exception e){
                            // A parse failure still reaches the clickable reset and hideLoading
                            // below.
                            ToastUtils.show("数据异常");
                        }
                        // Clickable again at once unless a new countdown runs; that one frees the
                        // label when it ends.
                        countdownView.setClickable(!countAnimator.isRunning());
                        hideLoading();
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        ToastUtils.show("网络异常");
                        // After a network failure no countdown runs, so the label can be tapped
                        // again at once.
                        countdownView.setClickable(true);
                        hideLoading();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops further label updates once the screen is gone; the unregister pairs with the
        // register call in initData.
        countAnimator.cancel();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Shows the shop/member choice. The flag decides what a choice sends: "wxlogin", from
     * checkWxBind, binds WeChat with the stored wxAuthCode; "bind", from the presenter's
     * wx_login_bind_phone step, calls loginByWx with code, the verified phone code. Any other flag
     * starts no request.
     */
    @Override
    public void showIdentityChoice(final String flag, final String code) {
        hideSoftInput();
        identifyLayout.setVisibility(View.VISIBLE);
        new TitleBar(VerifyCodeActivity.this).setLeftIco(R.drawable.back_black).setTitleText("选择身份")
                .setLeftIcoListening(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The back tap puts back the blank title and a back icon that finishes the
                        // page.
                        new TitleBar(VerifyCodeActivity.this).setLeftIco(R.drawable.back_black).setTitleText("")
                                .setLeftIcoListening(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        finish();
                                    }
                                });
                    }
                });

        getView(R.id.iv_to_shop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set first because the presenter reads it through getRoleType when it builds the
                // request.
                roleType = 1;
                showLoading();
                if (flag.equals("wxlogin")){
                    presenter.bindWx(wxAuthCode);
                }else if (flag.equals("bind")){
                    presenter.loginByWx(code);
                }

            }
        });

        getView(R.id.iv_to_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                roleType = 0;
                identifyLayout.setVisibility(View.GONE);
                showLoading();
                if (flag.equals("wxlogin")){
                    presenter.bindWx(wxAuthCode);
                }else if (flag.equals("bind")){
                    presenter.loginByWx(code);
                }

            }
        });
    }

    @Override
    public String getPhone() {
        return getIntent().getStringExtra("telephone");
    }

    @Override
    public String getRoleType() {
        // Turns the int into the string the request parameter takes, e.g. 1 becomes "1".
        return ""+roleType;
    }

    @Override
    public void showBindWxDialog() {
        showConfirmDialog("绑定微信", "绑定微信,即可注册成为新用户", "", "去绑定", new ConfirmDialog.OnConfirmClick() {
            @Override
            public void onConfirmClick() {
                // Stores "bind" so that onMessageEvent acts on the auth result that comes back;
                // with any other stored value it ignores events.
                SpUtils.putString(AppConstants.SP_KEY_WX_LOGIN_TYPE,"bind");
                wxApi = WXAPIFactory.createWXAPI(VerifyCodeActivity.this,AppConstants.WX_APP_ID,true);
                wxApi.registerApp(AppConstants.WX_APP_ID);
                // Without the WeChat client no request is sent, and the stored "bind" value stays.
                if (!wxApi.isWXAppInstalled()){
                    ToastUtils.show("请安装微信客户端!");
                    return;
                }
                SendAuth.Req req = new SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.openId = AppConstants.WX_APP_ID;
                req.state = String.valueOf(System.currentTimeMillis());
                // The answer is not returned here; onMessageEvent receives it later as a
                // WxAuthResp event.
                wxApi.sendReq(req);
            }
        });
    }

    @Override
    public void goToMain() {
        // Finishes this page and asks UIUtils to finish both login screens before MainActivity
        // starts.
        finish();
        UIUtils.finishActivity(LoginActivity.class);
        UIUtils.finishActivity(LoginMainActivity.class);
        startActivity(new Intent(UIUtils.getContext(),MainActivity.class));
    }

    @Override
    public void finishPage() {
        finish();
    }

    @Override
    public void goToSetPwd(String phoneCode) {
        Intent intent = new Intent(UIUtils.getContext(),SetPwdActivity.class);
        intent.putExtra("phone",getPhone());
        intent.putExtra("phoneCode",phoneCode);
        startActivity(intent);
    }

    @Override
    public void clearCodeInput() {
        // codeInput is only set in initData, so a call before that does nothing.
        if (codeInput != null){
            codeInput.clearText();
        }
    }

    @Subscribe
    public void onMessageEvent(Object event) {
        // Events count only while the stored login type is "bind", as set by showBindWxDialog;
        // other event types and other error codes pass with no effect.
        if (SpUtils.getString(AppConstants.SP_KEY_WX_LOGIN_TYPE).equals("bind")){
            LogUtils.i("EventBus------"+"verify_code");
            if (event instanceof WxAuthResp){
                WxAuthResp resp = (WxAuthResp) event;
                int code = resp.getErrCode();
                if (code == SendAuth.Resp.ErrCode.ERR_AUTH_DENIED){
                    ToastUtils.show("登录被拒绝授权");
                }else if(code == SendAuth.Resp.ErrCode.ERR_USER_CANCEL){
                    ToastUtils.show("登录被取消");
                }else if(code == SendAuth.Resp.ErrCode.ERR_OK){
                    // Only a SendAuth response carries the login code; it is kept in wxAuthCode
                    // for bindWx after the identity choice.
                    if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH){//code获取成功
                        wxAuthCode = resp.getCode();
                        ToastUtils.show("授权成功");
                        hideLoading();
                        checkWxBind(wxAuthCode);
                    }
                }
            }
        }

    }

    /**
     * 检测微信号是否已绑定过手机号
     */
     private void checkWxBind(String wxAuthCode){
        // Sends the auth code and phone. Code 1 with result false means the WeChat account can
        // still be bound, so the identity choice opens with the "wxlogin" flag and an empty code,
        // since bindWx uses the wxAuthCode field. Code 1 with result true, and any other code,
        // both show the server's msg and lead back to LoginMainActivity.
        OkGo.<String>post(ApiUrls.HAS_BIND_URL)
                .tag(this)
                .params("code",wxAuthCode)
                .params("phone",getIntent().getStringExtra("telephone"))
                .execute(new StringCallback() {
                    @Override
                    public void onSuccess(String json, Call call, Response response) {
                        LogUtils.i("hasBind---------"+json);
                        try {
                            BindWxStateBean bean = GsonUtil.GsonToBean(json,BindWxStateBean.class);
                            if (bean.code == 1){
                                if (bean.result == false) {
                                    showIdentityChoice("wxlogin","");
                                }else {
                                    showConfirmDialog("绑定失败", bean.msg, "", "返回登录", new ConfirmDialog.OnConfirmClick() {
                                        @Override
                                        public void onConfirmClick() {
                                            finish();
                                            startActivity(new Intent(UIUtils.getContext(), LoginMainActivity.class));
                                        }
                                    });
                                }
                            }else {
                                showConfirmDialog("绑定失败", bean.msg, "", "返回登录", new ConfirmDialog.OnConfirmClick() {
                                    @Override
                                    public void onConfirmClick() {
                                        finish();
                                        startActivity(new Intent(UIUtils.getContext(), LoginMainActivity.class));
                                    }
                                });
                            }
                        }catch (Exception e){
                            ToastUtils.show("数据异常");
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        // Loading was already hidden in onMessageEvent, so only a toast is shown.
                        ToastUtils.show("网络异常");
                    }
                });
    }
}
