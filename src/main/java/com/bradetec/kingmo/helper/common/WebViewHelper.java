/*
 * Applies one fixed set of WebSettings to a WebView and returns the same instance, so callers can
 * configure and assign in one expression.
 */
package com.bradetec.kingmo.helper.common;

import android.app.Activity;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView 的通用设置
 */
public class WebViewHelper {

    public static WebView setWebView(Activity activity, WebView webView) {
        WebSettings settings = webView.getSettings();
        // JavaScript, DOM storage, file access and the database API are enabled. Wide viewport
        // together with overview mode fits the page width to the screen.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDatabaseEnabled(true);
        return webView;
    }
}
