/*
 * Exposes onTranFinish to page JavaScript so the web payment page can close its hosting activity,
 * returning result code 17 with an is_pay_success extra.
 */
package pay.webview;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.sdk.common.Logger;

public class PayJsBridge {

    public PayWebHost listener;

    public PayJsBridge(PayWebHost listener) {
        this.listener = listener;
    }

    public interface PayWebHost {
        // the page hosting the pay web view
        Activity getActivity();
    }

    @JavascriptInterface
    public void onTranFinish(String status, String message, boolean paySuccess) {
        Logger.debug("JsCallAndroid", "status1 : " + status + " message : " + message + " paySuccess : " + paySuccess);
        if (listener != null) {
            Activity activity = listener.getActivity();
            // getActivity must be non-null here; the result intent is the activity's own launch
            // intent with the flag added.
            activity.setResult(17, activity.getIntent().putExtra("is_pay_success", paySuccess));
            listener.getActivity().finish();
        }
    }

}
