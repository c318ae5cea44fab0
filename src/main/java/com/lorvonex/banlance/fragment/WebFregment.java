/*
 * Shows a titled web page in a WebView, taking the URL and title from the arguments that
 * newInstance stores. initViews configures the WebView and loads the first page through
 * UrlOverrideClient. The shared firstLoad flag decides whether a URL loads in place or opens a new
 * WebViewNewActivity. The host steps through history with canGoBack and goBack, and tears the
 * WebView down with release.
 */
package com.lorvonex.banlance.fragment;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorvonex.banlance.R;
import com.lorvonex.banlance.activity.WebViewNewActivity;
import com.lorvonex.banlance.base.BaseFregment;
import com.lorvonex.banlance.utils.LogUtils;
import com.lorvonex.banlance.utils.UIUtils;

public class WebFregment extends BaseFregment {
    private WebView webView;
    /**
     * True until the first page finishes; UrlOverrideClient reads it to choose where a URL opens.
     */
    private boolean firstLoad = true;
    private String url, title;
    private View backIcon;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_web;
    }


    /**
     * Stores url and title as arguments so they survive fragment re-creation; initViews reads them
     * back.
     */
    public static WebFregment newInstance(String url, String title) {

        WebFregment fragment = new WebFregment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("title", title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    protected void initViews() {
        // Without arguments, url and title stay null: the title view gets null text and no page is
        // loaded.
        if (getArguments() != null) {
            url = getArguments().getString("url");
            title = getArguments().getString("title");
        }
        ((TextView) findView(R.id.tv_title)).setText(title);
        webView = (WebView) findView(R.id.webView);
        backIcon = findView(R.id.iv_left_icon);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            @RequiresApi(api = Build.VERSION_CODES.KITKAT)
            public void onClick(View v) {
                // The back icon only steps back in the WebView's history; on the first page it
                // does nothing.
                if (canGoBack()) {
                    goBack();
                }
            }
        });
        WebSettings webSetting = webView.getSettings();
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDomStorageEnabled(true);
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        webSetting.setAllowContentAccess(true); // 是否可访问Content Provider的资源，默认值 true
        webSetting.setAppCacheEnabled(false);
        webSetting.setBuiltInZoomControls(false); // 关闭内置缩放控件
        // Wide viewport together with overview mode zooms the page out to fit the screen width,
        // and the single-column layout reflows text to that width.
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        webView.requestFocus();

        // Mixed-content mode exists only from API 21. An https page never loads http resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Calling shouldOverrideUrlLoading directly performs the first load; firstLoad is cleared
        // once that page has finished, so its redirects load here too. Every link after that opens
        // a new WebViewNewActivity, not this view.
        if (url != null && !"".equals(url)) {
            // 使用内置 URL 处理器来处理链接跳转
            UrlOverrideClient urlOverrideClient = new UrlOverrideClient();
            urlOverrideClient.shouldOverrideUrlLoading(webView, url);
            webView.setWebViewClient(urlOverrideClient);

        }
    }

    // URL 覆盖客户端：首个页面（含其重定向）在本页加载，之后的链接在新页面打开
    class UrlOverrideClient extends WebViewClient {
        @Override
        @RequiresApi(api = Build.VERSION_CODES.KITKAT)
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.i("url------" + url);
            // Both branches return true, so the WebView never handles the URL itself. The first
            // branch loads it into the same view, and the second hands it to a new activity.
            if (firstLoad) {
                view.loadUrl(url);
            } else {
                Intent intent = new Intent(UIUtils.getContext(), WebViewNewActivity.class);
                intent.putExtra("url", url);
                startActivity(intent);
            }
            return true;//返回true：拦截此url,不会调用系统浏览器；false 调用系统浏览器或第三方浏览器
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The flag is never set back to true, so every navigation after this one leaves the
            // fragment.
            firstLoad = false;
        }
    }


    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public void goBack() {
        LogUtils.i("goBack-----");
        // Callers check canGoBack first, since webView is null before initViews.
        webView.goBack();
    }

    /**
     * Returns false while webView is null, so it can be called before the view exists.
     */
    public boolean canGoBack() {
        LogUtils.i("canGoBack-----");
        if (webView != null) {
            return webView.canGoBack();
        } else {
            return false;
        }
    }

    /**
     * Detaches the WebView from its parent, stops loading, disables JavaScript, clears its history
     * and content, then destroys it and swallows any error. webView is not set to null, so the
     * fragment must not touch it afterwards.
     */
    public void release() {
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }

            webView.stopLoading();
            webView.getSettings().setJavaScriptEnabled(false);
            webView.clearHistory();
            webView.clearView();
            webView.removeAllViews();

            try {
                webView.destroy();
            } catch (Throwable ex) {

            }
        }
    }
}
