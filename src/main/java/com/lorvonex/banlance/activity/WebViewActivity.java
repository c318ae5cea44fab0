/*
 * Loads the page from the extra "url" into a WebView under a title bar whose text depends on the
 * extra "type". The back icon and the system back button both go through onBackPressed, which
 * steps back through the web history before closing. JavaScript, DOM storage and wide-viewport
 * scaling are enabled, and links stay inside the view.
 */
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
 * Shows the page in the extra "url"; the extra "type" picks the title
 * (qzfwtk 清帐服务条款, lskj 历史开奖, fqxy 发起协议).
 */
public class WebViewActivity extends BaseActivity {

    /**
     * Both fields are protected and set in initData, so subclasses can swap the client and change
     * the title after super.initData.
     */
    protected WebView webView;
    protected TitleBar titleBar;
    private String url;
    private String type;

    @Override
    protected void initViews() {
        url = getIntent().getStringExtra("url");
        type = getIntent().getStringExtra("type");
    }

    @Override
    protected View createContentView() {
        return UIUtils.inflate(R.layout.activity_web_view);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // A null or unknown type leaves the title empty.
        String title = "";
        if ("qzfwtk".equals(type)) {
            title = "清帐服务条款";
        } else if ("lskj".equals(type)) {
            title = "历史开奖";
        } else if ("fqxy".equals(type)) {
            title = "发起协议";
        }
        titleBar = new TitleBar(this).setLeftIco(R.drawable.back_black).setTitleText(title).setLeftIcoListening(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed so that page history is used before the screen
                // closes.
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
            // From API 21, http content inside an https page is blocked; older levels keep the
            // platform default.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        // Every link opens in this view.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true after loading the URL here marks it as handled, so the navigation
                // is not handed to another app.
                return true;
            }
        });
        // A null or empty url leaves the view blank.
        if (url != null && !"".equals(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        // Goes back one page while history exists; otherwise the activity closes normally.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
