/*
 * Shows the shop certification agreement in a WebView and keeps the agree button disabled until a
 * three-second countdown ends. A ValueAnimator drives the countdown: it rewrites the button label
 * on each frame and enables the button once the value reaches zero. Tapping the button then closes
 * this screen and opens UploadShopActivity. The agreement URL comes from AppConstants and is
 * loaded only when it is non-empty, and AgreementWebViewClient keeps later links inside the same
 * WebView.
 */
package com.lorvonex.banlance.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.uploadshopinfo.UploadShopActivity;
import com.lorvonex.banlance.base.AppConstants;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.view.TitleBar;

/**
 * 清帐店铺认证和发起协议
 */
public class AgreementActivity extends BaseActivity {

    private TextView identifyButton;
    private WebView webView;
    private String agreementUrl;

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_agreement);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        new TitleBar(this).setLeftIco(R.drawable.back_black).setTitleText("清帐店铺认证和发起协议").setLeftIcoListening(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //认证按钮
        identifyButton = (TextView) findViewById(R.id.tv_to_identify);
        // The button starts disabled so the user cannot agree before the countdown listener below
        // enables it.
        identifyButton.setEnabled(false);
        identifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because finish() runs first, pressing back in the upload screen does not return
                // to this agreement.
                finish();
                startActivity(new Intent(UIUtils.getContext(), UploadShopActivity.class));
            }
        });
        //3秒倒计时
        ValueAnimator animator = ValueAnimator.ofInt(3, 0).setDuration(3000);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int number = (int) animation.getAnimatedValue();
                identifyButton.setText("同意店铺认证协议（" + number + "S）");
                // The value reaches 0 at about 2 s, not at the end, and every later frame repeats
                // this branch, setting the final label and enabling the button again.
                if (number <= 0){
                    identifyButton.setText("同意店铺认证协议");
                    identifyButton.setEnabled(true);
                    identifyButton.setBackgroundResource(R.drawable.border_mainred_5dp);
                }

            }
        });
        animator.start();
        //加载协议
        agreementUrl = AppConstants.SHOP_AUTH_AGREEMENT_URL;
        webView = (WebView) getView(R.id.webview);
        WebSettings settings = webView.getSettings();
        //支持js
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowContentAccess(true);
        //关闭应用缓存
        settings.setAppCacheEnabled(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        //focus touch
        webView.requestFocus();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //不允许https页面加载http资源
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // With a null or empty URL nothing is loaded and no client is installed.
        if (agreementUrl != null && !"".equals(agreementUrl)) {
            WebViewClient webViewClient = new AgreementWebViewClient();
            // 在当前webview中加载协议链接
            webViewClient.shouldOverrideUrlLoading(webView, agreementUrl);
            webView.setWebViewClient(webViewClient);
        }
    }

    /**
     * Returning true after loadUrl keeps every navigated link inside this WebView instead of
     * passing it to another app.
     */
    class AgreementWebViewClient extends WebViewClient {
        @Override
        //所有链接都在当前webview中打开
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }
    }

}
