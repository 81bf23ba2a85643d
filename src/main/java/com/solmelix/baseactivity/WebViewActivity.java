package com.solmelix.baseactivity;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows the web page at the "intenturlkey" extra, titled by the "intenttitlekey" extra (or the
 * page's own title when that is empty). Links open inside the page; back goes back in its history
 * before closing the screen.
 */
public class WebViewActivity extends BaseSwipeBackActivity {

    private static final String INTENT_URL_KEY = "intenturlkey";
    private static final String INTENT_TITLE_KEY = "intenttitlekey";

    private WebView webView;
    private boolean fixedTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToolbar();
        String url = getIntent().getStringExtra(INTENT_URL_KEY);
        String title = getIntent().getStringExtra(INTENT_TITLE_KEY);
        fixedTitle = !TextUtils.isEmpty(title);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && fixedTitle) {
            actionBar.setTitle(title);
        }

        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // With a client set, followed links load in this view instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                ActionBar bar = getSupportActionBar();
                if (bar != null && !fixedTitle && !TextUtils.isEmpty(pageTitle)) {
                    bar.setTitle(pageTitle);
                }
            }
        });
        setContentView(webView);
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }
}
