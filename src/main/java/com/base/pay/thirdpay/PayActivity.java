/*
 * Shows a PayWebview as its entire content. PayWebview reads its starting URL from this activity's
 * intent. When the activity is destroyed, it destroys the embedded SafeWebView so the page stops
 * and its resources are released.
 */
package com.base.pay.thirdpay;

import android.app.Activity;
import android.os.Bundle;

import com.base.pay.thirdpay.webview.SafeWebView;

public class PayActivity extends Activity {

    public PayWebview payWebview;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        payWebview =  new PayWebview(this);
        setContentView(payWebview);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both checks skip destroy when the view or its WebView was never created.
        if(payWebview != null) {
            SafeWebView webView = payWebview.webView;
            if (webView != null) {
                webView.destroy();
            }
        }

    }
}
