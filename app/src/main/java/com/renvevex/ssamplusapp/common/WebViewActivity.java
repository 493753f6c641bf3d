/*
 * Hosts one WebView built in code for the site and publishes itself in activeContext while it is
 * alive. onCreate picks the start page, and onResume reloads the user's data after a login in this
 * run. Back steps through the page history before it closes the screen.
 */
package com.renvevex.ssamplusapp.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The hub: shows the site's pages in a WebView, starting at the URL of the extra "url" or else the site's home.
 * The screens come back here, and the banners of the player screens load their links into it (loadUrlOnly).
 */
public class WebViewActivity extends BaseActivity2 {

    /** The hub on screen, for the screens that hand it a URL; null while none is. */
    public static Activity activeContext;

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activeContext = this;
        webView = new WebView(this);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewUrlClient(this));
        setContentView(webView);

        String url = getIntent().getStringExtra("url");
        // A missing or empty extra opens the mtong home for serverType 0 and the mobile home for
        // any other value.
        if (TextUtils.isEmpty(url)) {
            url = AppConfig.serverType == 0 ? AppConfig2.mtongHomeUrl : AppConfig2.mobileHomeUrl;
        }
        webView.loadUrl(url);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (CUser.startLogin) {
            // Runs on every resume while CUser.startLogin stays set, not only the first.
            loadUserData(); // the member LoginActivity signed in in this run, for the site's links
        }
    }

    /** Loads a page into the hub without leaving the screen that asks for it. */
    public void loadUrlOnly(String url) {
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Cleared only if it still points here, so a newer hub created before the old one is
        // destroyed keeps its reference.
        if (activeContext == this) {
            activeContext = null;
        }
        // Destroyed before super.onDestroy, after the static reference has been dropped.
        webView.destroy();
        super.onDestroy();
    }
}
