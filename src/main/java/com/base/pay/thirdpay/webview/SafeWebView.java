/*
 * A WebView subclass that only passes the context to WebView, plus ChromeBase, an empty
 * WebChromeClient subclass for callers to extend.
 */
package com.base.pay.thirdpay.webview;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * The web view of the third-party pay page.
 */
public class SafeWebView extends WebView {

    public SafeWebView(Context context) {
        super(context);
    }

    public static class ChromeBase extends WebChromeClient {
    }
}
