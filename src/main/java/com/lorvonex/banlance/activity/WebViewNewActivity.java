package com.lorvonex.banlance.activity;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.base.BaseActivity;
import com.lorvonex.banlance.utils.UIUtils;
import com.lorvonex.banlance.view.TitleBar;

/**
 * A link tapped in a web tab (extra "url"). Further links load in place; the title is the page's.
 */
public class WebViewNewActivity extends BaseActivity {

    private WebView webView;
    private String url;
    private TitleBar titleBar;

    @Override
    protected void initViews() {
        url = getIntent().getStringExtra("url");
    }

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_web_view_new);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleBar = new TitleBar(this).setLeftIco(R.drawable.back_black).setTitleText("").setLeftIcoListening(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        webView = (WebView) getView(R.id.webView);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (view.getTitle() != null) {
                    titleBar.setTitleText(view.getTitle());
                }
            }
        });
        if (url != null && !"".equals(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
