package com.lorvonex.banlance.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A link tapped in a web tab (extra "url"). Further links load in place; the title is the page's.
 */
public class WebViewNewActivity extends WebViewActivity {

    @Override
    protected void initData(Bundle savedInstanceState) {
        // super runs first so webView and titleBar exist; the client set below replaces the
        // parent's.
        super.initData(savedInstanceState);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // With no page title, the type-based title from the parent stays.
                if (view.getTitle() != null) {
                    titleBar.setTitleText(view.getTitle());
                }
            }
        });
    }
}
