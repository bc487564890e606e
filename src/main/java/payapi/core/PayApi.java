/*
 * Central entry point of the payment SDK. init stores the context and app key, loads PayConfig,
 * starts PayService and may switch on debug logging, and it must run before getContext is used.
 * handleActivityResult is fed the host's activity result and works in two stages. First it settles
 * and clears a pending PayManager order and its callback. Then it parses, checks and reports a
 * result that matches the Google billing helper's request code to that helper's purchase listener.
 * All state lives in static fields shared with PayManager and PayService.
 */
package payapi.core;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import sdk.base.pay.manager.PayManager;
import pay.order.PaymentInfo;
import app.pay.service.PayService;
import pay.service.task.BillingResult;
import pay.service.task.IabHelper;
import pay.service.task.PayTask;
import com.payapi.core.util.SecurityUtils;
import com.sdk.common.Logger;
import app.sdk.bridge.PurchaseListener;

import java.io.File;

import org.json.JSONException;

/*
 * This module is for manage the in-app payment
 */

public class PayApi {

    /**
     * Set only at the end of a completed init. If config loading or service start throws, it stays
     * false and a later init runs again.
     */
    public static boolean mInited;
    /**
     * Written by init before the config is loaded. Later init calls that return early do not
     * replace it.
     */
    public static Context context;
    public static String appKey;
    public static boolean enabled;

    /**
     * Throws IllegalArgumentException instead of returning null when init has not yet stored a
     * context.
     */
    public static Context getContext() {
        if (context == null) {
            PayException.illegalArgument("The SDK has not been initialized, " +
                    "make sure to call PayApi.init() first.");
        }
        return context;
    }

    /**
     * Initialize the pay SDK configuration
     */
    public static void init(Context context, String appKey) {

        // Repeated calls return here, so the context and key from the first completed call are
        // kept.
        if (mInited) {
            return;
        }

        PayApi.context = context;
        PayApi.appKey = appKey;

        // Loads the standard account config, not the account-state one. A missing or malformed
        // resource throws IllegalArgumentException out of init.
        PayConfig.loadConfig(context, false);

        PayService.initService(context, appKey);

        // if need trace logger should be touch a configuration file called payapi
        File file = new File(Environment.getExternalStorageDirectory() + "/payapi");
        // Debug logging turns on whenever a file or folder named payapi exists at the root of
        // external storage. Nothing here turns it off again.
        if (file.exists()) {
            sdk.common.DebugConfig.debug = true;
        }
        Logger.info("pay sdk init success");
        mInited = true;
    }

    /**
     * Handle activity result earliest
     *
     * @throws pay.service.task.PayException when Google play can not be reached
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent intent) throws pay.service.task.PayException {
        // First: deal with the order kept by the pay manager
        PayManager manager = PayManager.getInstance();
        // Only request code 0, with both a pending order and a callback, is treated as a
        // PayManager result. The callback must be a PurchaseListener, or the casts below throw
        // ClassCastException.
        if (requestCode == 0 && PayManager.currentOrder != null && manager.callback != null) {
            PaymentInfo info = PayManager.currentOrder.paymentInfo;
            String tranProvider = info.tranProvider;
            String subTranProvider = info.subTranProvider;
            // For provider coda with sub provider 220 or 221, the order is reported as a success
            // whatever resultCode or intent came back. Any other provider succeeds only with
            // resultCode 17 and is_pay_success true. For example, resultCode 17 without that extra
            // still reports a failure carrying 17.
            if ("coda".equals(tranProvider) &&
                    ("220".equals(subTranProvider) || "221".equals(subTranProvider))) {

                final PurchaseListener purchaseListener = (PurchaseListener) manager.callback;
                purchaseListener.onSuccess(PayManager.currentOrder,
                        new BillingResult(220, "ATM_PAY"));
                PayManager.currentOrder = null;
                manager.callback = null;
            } else {
                // Any result other than a successful payment is a failed or cancelled payment
                if (resultCode != 17 || intent == null || !intent.getBooleanExtra("is_pay_success", false)) {
                    ((PurchaseListener) manager.callback).onFailure(PayManager.currentOrder, new BillingResult(resultCode, "WEB_PAY_FAIL"));
                } else {
                    ((PurchaseListener) manager.callback).onPaySuccess(PayManager.currentOrder);
                }
                // Both branches clear the order and callback so the same order is not reported
                // twice. Control then falls through to the Google stage below.
                PayManager.currentOrder = null;
                manager.callback = null;
            }

        }

        // Do not handle google
        if (PayService.service == null) {
            // Without a billing helper there is nothing more to handle, so results not meant for
            // Google billing end here.
            return;
        }

        // Results for other request codes are ignored silently before any connection check, so
        // they never raise the exception below.
        if (PayService.requestCode != requestCode) {
            return;
        }

        // Only a matching request code combined with a disconnected or disposed service raises
        // PayException with code 5000.
        if (!PayService.connected || PayService.service.isDisposed()) {
            throw new pay.service.task.PayException(5000, "Can not connect to Google play");
        }

        IabHelper helper = PayService.service;
        Logger.debug("base_pay", "handleActivityResult: requestCode = " + requestCode + ",resultCode = " + resultCode);
        // This is a second match, against the helper's own request code. If it differs from
        // PayService's code, the result is dropped.
        if (requestCode != helper.requestCode) {
            return;
        }
        helper.checkNotDisposed();
        helper.checkSetupDone("handleActivityResult");
        // These run before any listener call, so every outcome below, including the early returns,
        // ends the helper's async operation first.
        helper.endAsyncOperation();

        // A missing intent or missing extras is reported as -1002 with no purchase. Every listener
        // call below is skipped when no listener is set, and the outcome is then only logged.
        if (intent == null || intent.getExtras() == null) {
            Logger.error("base_pay", "Null data in pay activity result.");
            BillingResult result = new BillingResult(-1002, "Null data in pay result");
            IabHelper.PurchaseFinishedListener listener = helper.purchaseListener;
            if (listener != null) {
                listener.onPurchaseFinished(result, null);
            }
            return;
        }

        int responseCode;
        if (intent.getExtras() == null) {
            responseCode = -1002;
        } else {
            Object code = intent.getExtras().get("RESPONSE_CODE");
            // A missing RESPONSE_CODE counts as 0, the same as success. A Long such as 7L is
            // narrowed to 7. Any other type throws RuntimeException instead of reaching a
            // listener.
            if (code == null) {
                Logger.error("base_pay", "Intent with no response code, assuming OK (known issue)");
                responseCode = 0;
            } else if (code instanceof Integer) {
                responseCode = (Integer) code;
            } else if (code instanceof Long) {
                responseCode = (int) ((Long) code).longValue();
            } else {
                Logger.error("base_pay", "Unexpected type for intent response code.");
                Logger.error("base_pay", code.getClass().getName());
                throw new RuntimeException("Unexpected type for intent response code: "
                        + code.getClass().getName());
            }
        }

        String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
        String dataSignature = intent.getStringExtra("INAPP_DATA_SIGNATURE");

        // resultCode -1 is Activity.RESULT_OK. Only when the response code is also 0 is the
        // purchase data parsed and its signature checked.
        if (resultCode == -1 && responseCode == 0) {
            Logger.debug("base_pay", "Successful resultcode from purchase activity.");
            Logger.debug("base_pay", "Purchase data: " + purchaseData);
            Logger.debug("base_pay", "Data signature: " + dataSignature);
            Logger.debug("base_pay", "Extras: " + intent.getExtras());

            // Verification needs both strings, so if either one is missing the result is -1008.
            if (purchaseData == null || dataSignature == null) {
                Logger.error("base_pay", "BUG: either purchaseData or dataSignature is null.");
                Logger.debug("base_pay", "Extras: " + intent.getExtras());
                BillingResult result = new BillingResult(-1008, "IAB returned null purchaseData or dataSignature");
                IabHelper.PurchaseFinishedListener listener = helper.purchaseListener;
                if (listener != null) {
                    listener.onPurchaseFinished(result, null);
                }
                return;
            }

            PayTask purchase;
            try {
                // PayTask parses purchaseData as JSON, using the item type recorded when the
                // purchase started. A parse failure jumps to the catch and gives -1002.
                purchase = new PayTask(helper.purchasingItemType, purchaseData, dataSignature);
                String sku = purchase.productId;
                // A failed signature check gives -1003 but still hands the parsed purchase to the
                // listener. The other failures pass null instead.
                if (!SecurityUtils.verifyPurchase(helper.signatureBase64, purchaseData, dataSignature)) {
                    Logger.error("base_pay", "Purchase signature verification FAILED for sku " + sku);
                    BillingResult result = new BillingResult(-1003, "Signature verification failed for sku " + sku);
                    IabHelper.PurchaseFinishedListener listener = helper.purchaseListener;
                    if (listener != null) {
                        listener.onPurchaseFinished(result, purchase);
                    }
                    return;
                }
                Logger.debug("base_pay", "Purchase signature successfully verified.");
            } catch (JSONException e) {
                Logger.error("base_pay", "Failed to parse purchase data.");
                Logger.error(e.getMessage());
                BillingResult result = new BillingResult(-1002, "Failed to parse purchase data.");
                IabHelper.PurchaseFinishedListener listener = helper.purchaseListener;
                if (listener != null) {
                    listener.onPurchaseFinished(result, null);
                }
                return;
            }

            // Reached only after both parsing and verification succeed. The listener gets code 0
            // and the purchase.
            IabHelper.PurchaseFinishedListener listener = helper.purchaseListener;
            if (listener != null) {
                listener.onPurchaseFinished(new BillingResult(0, "Success"), purchase);
            }
        } else if (resultCode == -1) {
            Logger.debug("base_pay", "Result code was OK but in-app billing response was not OK: "
                    + IabHelper.getResponseDesc(responseCode));
            if (helper.purchaseListener != null) {
                BillingResult result = new BillingResult(responseCode, "Problem purchasing item.");
                helper.purchaseListener.onPurchaseFinished(result, null);
            }
        } else if (resultCode == 0) {
            // resultCode 0 is Activity.RESULT_CANCELED. The response code here is only logged, and
            // the listener always gets -1005.
            Logger.debug("base_pay", "Purchase canceled - Response: " + IabHelper.getResponseDesc(responseCode));
            BillingResult result = new BillingResult(-1005, "USER_CANCELLED", "User canceled.");
            IabHelper.PurchaseFinishedListener listener = helper.purchaseListener;
            if (listener != null) {
                listener.onPurchaseFinished(result, null);
            }
        } else {
            // Any other resultCode, for example 1 or -2, is reported as -1006, and the response
            // code is only logged.
            Logger.error("base_pay", "Purchase failed. Result code: " + Integer.toString(resultCode)
                    + ". Response: " + IabHelper.getResponseDesc(responseCode));
            BillingResult result = new BillingResult(-1006, "Unknown purchase response.");
            IabHelper.PurchaseFinishedListener listener = helper.purchaseListener;
            if (listener != null) {
                listener.onPurchaseFinished(result, null);
            }
        }
    }


    /**
     * DO NOT EXPOSE this API
     */
    public static void setOnIabSetupFinishedListener(IabHelper.SetupFinishedListener listener) {
        // Passes the listener straight to PayService and stores nothing in this class.
        PayService.setOnIabSetupFinishedListener(listener);
    }
}
