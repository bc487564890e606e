/*
 * Builds a full-screen payment page: a FrameLayout wrapping a JavaScript-enabled SafeWebView that
 * exposes a PayJsBridge as "pay", loads the "redirect_url" extra and keeps PayManager's current
 * order. Its WebViewClient times the span from the first page start to the first finished page
 * matching a known checkout pattern, and stores that time once on the order's PaymentInfo. Load
 * errors are copied into the same PaymentInfo. Every navigation stays in the view except for one
 * provider combination, which opens externally.
 */
package com.base.pay.thirdpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.webkit.JsPromptResult;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.sdk.common.Logger;

import com.base.pay.thirdpay.webview.SafeWebView;

import pay.order.Order;
import pay.order.PaymentInfo;
import pay.webview.PayJsBridge;
import payapi.core.PayApi;
import payapi.core.PayConfig;
import sdk.base.pay.manager.PayManager;

public class PayWebview extends FrameLayout {
    public SafeWebView webView;
    public Activity activity;
    /**
     * Captured once at construction; when null, no timing or error is recorded and the
     * external-open check is skipped.
     */
    public Order payRecord;

    public PayWebview(Activity context) {

        super(context);
        // Without an Activity context, webView, activity and payRecord stay null and nothing is
        // loaded.
        if(getContext() instanceof  Activity) {
            activity= (Activity) getContext();
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            webView = new PayPageWebView(getContext());
            webView.setId(webView.hashCode());
            webView.setLayoutParams(params);
            addView(webView);

            Intent intent = activity.getIntent();
            if (intent != null) {
                String url = intent.getStringExtra("redirect_url");
                try {
                    // A failing load is only logged, leaving an empty page.
                    webView.loadUrl(url);
                } catch (Exception e) {
                    Logger.error(e.getMessage());
                }
            }


            // The clients read payRecord only in later callbacks, so assigning it after loadUrl
            // still lets the first page's events see it.
            payRecord = PayManager.getInstance().currentOrder;
        }
    }

    public class PayPageWebView extends SafeWebView {
        public PayPageWebView(Context context) {
            super(context);
            final WebSettings settings = getSettings();
            settings.setJavaScriptEnabled(true);
            // The host returns the outer activity field, read each time the bridge asks for it.
            PayJsBridge payJsBridge = new PayJsBridge(new PayJsBridge.PayWebHost() {
                @Override
                public Activity getActivity() {
                    return activity;
                }
            });
            addJavascriptInterface(payJsBridge, "pay");
            settings.setBuiltInZoomControls(false);
            setWebChromeClient(new PayChromeClient());
            setWebViewClient(new PayPageClient());
        }

        public class PayChromeClient extends ChromeBase {

            public PayChromeClient() {
                super();
            }

            @Override
            public boolean onJsPrompt(
                    WebView view, String url,
                    String message, String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(
                    WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        }

        public class PayPageClient extends WebViewClient {
            /**
             * Once set, onPageFinished returns early, so the response time is stored at most once
             * per client.
             */
            public boolean reported = false;
            /**
             * One counter is shared by all three step checks below and is never reset.
             */
            public int stepCount = 0;
            /**
             * 0 means no page has started yet, which also blocks recording in onPageFinished.
             */
            public long pageStartTime;
            public long pageEndTime;

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                Logger.debug("CSThirdPay", "finishedUrl = " + url);
                if (reported) return;

                // Each later check runs only when no earlier one matched.
                boolean shouldRecord = false;
                if (url.contains("/airtime/checkout")
                        || url.contains("/airtime/epc-checkout")
                        || url.contains("/airtime/epc-checkout")) {
                    shouldRecord = true;
                }

                if (!shouldRecord) {
                    if (url.contains("/airtime/epc-msisdn"))
                        stepCount++;

                    // This test runs on every page, not just epc-msisdn ones. Example: an
                    // epc-msisdn page makes the count 1, and a later ChooseMOLRazer page makes it
                    // 2 and records. Any page finished while the count is 2 then records here.
                    shouldRecord = stepCount == 2;
                }

                if (!shouldRecord) {
                    if (url.contains("/api/login/u_module/ChooseMOLRazer.aspx"))
                        stepCount++;

                    shouldRecord = stepCount == 2;
                }

                if (!shouldRecord) {
                    if (url.contains("/Api/molpoints_v2/Web/Mobile"))
                        stepCount++;

                    // The count must be exactly 3 at this point.
                    shouldRecord = stepCount == 3;
                }

                if (!shouldRecord) {
                    // For client "glive" with config loaded, the uniexpress page counts; otherwise
                    // unibox. This matches the rewrite in onPageStarted.
                    if (PayConfig.loaded && "glive".equals(PayConfig.getClientId())) {
                        shouldRecord = url.contains("/v2/uniexpress/index");
                    } else {
                        shouldRecord = url.contains("/v2/unibox/index");
                    }
                }

                if (!shouldRecord)
                    shouldRecord = url.contains("/v2/xlnew/index") || url.contains("/v2/telkomsel/index");

                if (shouldRecord && pageStartTime != 0) {
                    pageEndTime = System.currentTimeMillis();
                    // Example: a start at 1000 ms and a matching finish at 3500 ms give 2500.
                    int responseTime = (int) (pageEndTime - pageStartTime);
                    Logger.debug("CSThirdPay", "responseTime = " + responseTime);

                    if (payRecord != null) {
                        PaymentInfo paymentInfo = payRecord.paymentInfo;
                        paymentInfo.responseTime = responseTime;
                        paymentInfo.isNeedStatic = true;
                        // Set only when an order exists, so without one every later finish repeats
                        // the checks.
                        reported = true;
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Only the first start sets the clock, so redirects and later pages do not reset
                // it.
                if (pageStartTime == 0) {
                    pageStartTime = System.currentTimeMillis();
                    Logger.debug("CSThirdPay", "beginUrl = " + url);
                    if (PayConfig.loaded && "glive".equals(PayConfig.getClientId())) {
                        if (url.contains("/v2/unibox/index")) {
                            // This happens only on the first start, so the clock keeps the unibox
                            // start time and the rewritten load is not rewritten again.
                            view.loadUrl(url.replace("unibox", "uniexpress"));
                        }
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // The request-based error API only exists from API 23, hence the guard before
                // calling getErrorCode and getDescription.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (payRecord != null) {
                        PaymentInfo paymentInfo = payRecord.paymentInfo;
                        paymentInfo.errorCode = error.getErrorCode();
                        paymentInfo.httpCode = error.getErrorCode();
                        paymentInfo.errorMsg = error.getDescription().toString();
                    }
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Both overloads write the same fields, so the last error reported wins.
                if (payRecord != null) {
                    PaymentInfo paymentInfo = payRecord.paymentInfo;
                    paymentInfo.errorCode = errorCode;
                    paymentInfo.httpCode = errorCode;
                    paymentInfo.errorMsg = description;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String tranProvider = "";
                String subTranProvider = "";
                boolean isCODAService = false;
                if (PayApi.enabled && payRecord != null) {
                    PaymentInfo paymentInfo = payRecord.paymentInfo;
                    tranProvider = paymentInfo.tranProvider;
                    subTranProvider = paymentInfo.subTranProvider;

                    // True only when the order exists, PayApi is enabled, tranProvider is "coda"
                    // and subTranProvider is "223".
                    isCODAService = "coda".equals(tranProvider) && "223".equals(subTranProvider);
                }
                if (isCODAService) {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Uses the view's context, which here is the hosting activity.
                    PayPageWebView.this.getContext().startActivity(intent);
                } else {
                    view.loadUrl(url);
                }

                // Returning true stops the WebView's own load, so the explicit loadUrl or external
                // start above is the only navigation.
                return true;
            }
        }
    }
}
