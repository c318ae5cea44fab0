/*
 * Serves as the entry login screen, offering WeChat login, phone login and the user agreement.
 * WeChat login is asynchronous: loginWithWx writes a login marker to shared preferences and sends
 * an auth request through the WeChat SDK. The reply comes back through EventBus to onMessageEvent,
 * which acts only while that marker says login. An accepted code is then exchanged with the server
 * in loginByWxCode, which stores the user and either opens phone binding or replaces this screen
 * with MainActivity.
 */
package com.lorvonex.banlance.activity.login;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.GetRequest;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.MainActivity;
import com.lorvonex.banlance.activity.WebViewActivity;
import com.lorvonex.banlance.activity.login.bind_phone.BindPhoneActivity;
import com.lorvonex.banlance.base.ApiUrls;
import com.lorvonex.banlance.base.AppConstants;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.bean.LoginBean;
import com.lorvonex.banlance.utils.GsonUtil;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.SpUtils;
import com.lorvonex.banlance.utils.ToastUtils;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.utils.UserUtils;
import com.lorvonex.banlance.wxapi.WxAuthResp;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LoginMainActivity extends BaseActivity {
    private TextView tvWxLogin;
    private TextView tvLoginWithPhone;
    private IWXAPI wxApi;
    /**
     * Holds the most recent authorization code taken from a WeChat reply.
     */
    private String code;
    private TextView tvAgreement;
    /**
     * Starts at zero, so the first back press is always more than a second later and only shows
     * the hint.
     */
    private long lastBackTime = 0L;

    @Override
    protected void initViews() {

    }

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_login_main);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    protected void initData(Bundle savedInstanceState) {
        UIUtils.setWindowStatusBarColor(this, Color.parseColor("#E52E29"));
        // Matched by the unregister in onDestroy; without this registration, no WeChat reply
        // reaches onMessageEvent.
        EventBus.getDefault().register(this);

        tvWxLogin = findViewById(R.id.tv_wx_login);
        tvWxLogin = (TextView)this.findViewById(R.id.tv_wx_login);
        tvAgreement = (TextView)this.findViewById(R.id.tv_agreement);
        tvLoginWithPhone = (TextView)this.findViewById(R.id.tv_login_with_phone);
        // Underlines the agreement text through its paint flags.
        tvAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvAgreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UIUtils.getContext(), WebViewActivity.class);
                intent.putExtra("url", AppConstants.USER_AGREEMENT_URL);
                intent.putExtra("type", "qzfwtk");
                startActivity(intent);
            }
        });
        tvLoginWithPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UIUtils.getContext(), LoginActivity.class);
                // This screen is kept, so backing out of phone login returns here.
                intent.putExtra("type", "login_with_phone");
                startActivity(intent);
            }
        });
        tvWxLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginWithWx();
            }
        });
    }

    /**
     * 微信登录
     */
    private void loginWithWx() {
        // 标识为登录环境
        SpUtils.putString(AppConstants.SP_KEY_WX_LOGIN_TYPE, "login");
        // Loading is shown before the install check, so that check's failure path hides it again
        // below.
        showLoading();
        wxApi = WXAPIFactory.createWXAPI(this, AppConstants.WX_APP_ID, true);
        if (!wxApi.isWXAppInstalled()) {
            ToastUtils.show("请安装微信客户端!");
            hideLoading();
            return;
        }
        // Clicks stay off until onResume re-enables them, so a second auth request cannot be sent
        // while WeChat is open.
        tvWxLogin.setClickable(false);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.openId = AppConstants.WX_APP_ID;
        // The current time in milliseconds serves as the request's state value, so it changes from
        // one request to the next.
        req.state = String.valueOf(System.currentTimeMillis());
        // The result does not come back here; it arrives later as a WxAuthResp event handled by
        // onMessageEvent.
        wxApi.sendReq(req);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first, so tvWxLogin must already be set by initData
        // before this point. Coming back from WeChat with an error or no answer frees the screen too.
        tvWxLogin.setClickable(true);
        hideLoading();
    }

    /**
     * 通过微信授权码登录
     */
    private void loginByWxCode(final String code) {
        // Sends the stored device token and platform 1 as headers, with the code as a parameter.
        GetRequest request = OkGo.get(ApiUrls.WX_LOGIN_URL).tag(this).headers("deviceToken", SpUtils.getString("deviceToken")).headers("platform", "1")
                .params("code", code);
        request.execute(new StringCallback() {
            @Override
            public void onSuccess(String s, Call call, Response response) {
                handleWxLoginResult(s, call, response);
            }

            public void handleWxLoginResult(String s, Call call, Response response) {
                LogUtils.i("wxLogin---------" + s);
                try {
                    LoginBean bean = GsonUtil.GsonToBean(s, LoginBean.class);
                    if (bean.code == 1) {
                        // User data, including the token, is saved before the branch, so it is
                        // stored on both the binding path and the direct login path; userId
                        // becomes a string by concatenation.
                        UserUtils.setInfo(bean.result.userId + "", bean.result.phone, bean.result.appAccessToken, bean.result.isShopOwner);
                        // A null isShopOwner sends the user to phone binding with the same code
                        // and the login_with_wx type, and this screen stays open underneath.
                        if (bean.result.isShopOwner == null) {
                            // 跳转绑定手机号界面
                            Intent intent = new Intent(UIUtils.getContext(), BindPhoneActivity.class);
                            intent.putExtra("type", "login_with_wx");
                            intent.putExtra("code", code);
                            startActivity(intent);
                        } else {
                            // 登录成功
                            finish();// 结束当前activity
                            Intent intent = new Intent(UIUtils.getContext(), MainActivity.class);
                            startActivity(intent);
                        }

                    } else {
                        ToastUtils.show(bean.msg);
                    }
                } catch (Exception e) {
                    ToastUtils.show("数据异常");
                }
                // Hides loading on every parsed outcome; on the direct login path, this runs after
                // finish has already been called.
                hideLoading();
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                ToastUtils.show("网络异常");
                hideLoading();
            }
        });
    }

    /**
     * Subscribing to Object means every event posted on the default bus arrives here, so the
     * preference marker and the type test below do the filtering.
     */
    @Subscribe
    public void onMessageEvent(Object obj) {
        // Only a stored value of login lets the event through; any other stored value means the
        // event is ignored.
        if (SpUtils.getString(AppConstants.SP_KEY_WX_LOGIN_TYPE).equals("login")) {
            LogUtils.i("EventBus------login_main");
            if (obj instanceof WxAuthResp) {
                WxAuthResp resp = (WxAuthResp) obj;
                switch (resp.getErrCode()) {
                    case SendAuth.Resp.ErrCode.ERR_OK:
                        // Only type 1 responses, which are SendAuth replies, go on to login; other
                        // types free the screen and return.
                        if (resp.getType() != ConstantsAPI.COMMAND_SENDAUTH) {
                            hideLoading();
                            return;
                        }
                        code = resp.getCode();
                        // Loading is shown again for the server exchange, whose callbacks hide it.
                        showLoading();
                        ToastUtils.show("授权成功，登录中...");
                        loginByWxCode(code);
                        break;
                    case SendAuth.Resp.ErrCode.ERR_AUTH_DENIED:
                        ToastUtils.show("登录被拒绝授权");
                        hideLoading();
                        break;
                    case SendAuth.Resp.ErrCode.ERR_USER_CANCEL:
                        ToastUtils.show("登录被取消");
                        hideLoading();
                        break;
                    // Any other error code just frees the screen without a message.
                    default:
                        hideLoading();
                        break;
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The registration check keeps unregister from running for an object the bus does not
        // hold.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault()
                    .unregister(this);
        }
    }

    @Override
    public void onBackPressed() {
        // For example, a press at time t shows the hint and stores t. A second press at t+800 ms
        // exits, while one at t+1500 ms shows the hint again and restarts the window.
        if (System.currentTimeMillis() - lastBackTime > 1000) {
            ToastUtils.show("再按一次退出程序");
            lastBackTime = System.currentTimeMillis();
        } else {
            // The superclass handling runs first, then the home screen is brought to the front
            // before everything is shut down.
            super.onBackPressed();
            // 退出程序
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            List<Activity> activityList = UIUtils.getActivityList();
            // Counting down from the end finishes the newest activity first, and indexes not yet
            // visited stay valid even if finishing removes entries from the list.
            for (int i = activityList.size() - 1; i >= 0; i--) {
                activityList.get(i).finish();
            }
            System.exit(0);
        }
    }
}
