/*
 * Shows a single web page: the URL arrives as a string extra and is loaded into the layout's
 * WebView with JavaScript enabled.
 */
package com.ht.adsdk.core;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

public class HTWebActivity extends Activity {
    public static final String LOG_TAG = "HT_AD_" + HTWebActivity.class.getSimpleName();

    public WebView webView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(AdResources.LayoutRes.com_ht_adsdk_activity_web);
        webView = (WebView) findViewById(AdResources.IdRes.com_ht_adsdk_web_container);
        // The extra key is the ACTION_VIEW constant, so whoever starts this activity must put the
        // URL under that same string; if absent, url is null.
        String url = getIntent().getStringExtra(Intent.ACTION_VIEW);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView rather than handing it
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }
}
