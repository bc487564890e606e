/*
 * Runs an in-app purchase flow through one billing helper kept in static fields. initService
 * connects the helper and re-verifies subscriptions that were bought but never verified.
 * resumeIncompletePurchase and submitOrder create a server preorder, then launchPurchase opens the
 * store's buy screen. Its listener saves subscriptions and hands each purchase to verifyAsync,
 * which runs a VerifyTask on TaskExecutor. The methods share service, connected, context,
 * activityRef, requestCode and payCallback, so initService must run first. payCallback is the
 * single pending result receiver: it is cast to PurchaseListener wherever it is notified, then set
 * to null, so each outcome reaches it once.
 */
package app.pay.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;

import com.base.pay.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.sdk.bridge.PurchaseListener;
import com.sdk.common.Logger;
import base.net.common.result.HttpResult;
import payapi.core.PayApi;
import payapi.core.ProductType;
import pay.order.Order;
import pay.order.PaymentInfo;
import pay.service.callback.PayCallback;
import pay.service.callback.PayStatusCallback;
import pay.service.task.BillingResult;
import com.sdk.pay.service.task.ConsumeTask;
import pay.service.task.IabHelper;
import pay.service.task.PayException;
import pay.service.task.PayTask;
import pay.service.task.PayTaskRegistry;
import com.sdk.pay.service.task.QueryInventoryTask;
import pay.util.PayLoading;
import pay.util.TaskExecutor;

/**
 * The type Pay service.
 */
public class PayService {

    /**
     * Process handler.
     */
    public static final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Billing helper shared by every method. It stays null until initService runs, and initService
     * replaces it only when it is null or disposed.
     */
    public static IabHelper service;
    public static WeakReference<Activity> activityRef;
    /**
     * Request code for the buy screen, kept for launchPurchase.
     */
    public static int requestCode;
    /**
     * Set from the setup result and cleared on disconnect. launchPurchase reads it to decide
     * whether to reconnect.
     */
    public static boolean connected;
    /**
     * Set only by initService. SharedPreferences and resource lookups use it, so methods such as
     * resumeIncompletePurchase fail with a NullPointerException if initService has not run.
     */
    public static Context context;
    /**
     * Receiver for the current purchase, set by resumeIncompletePurchase. Each notifier casts it
     * to PurchaseListener and then sets it to null, so a second outcome for the same purchase is
     * dropped.
     */
    public static PayStatusCallback payCallback;
    public static IabHelper.SetupFinishedListener setupListener;
    /**
     * Retry dialog currently shown by showRetryDialog. It is dismissed there when no live activity
     * remains.
     */
    public static AlertDialog dialog;

    /**
     * Always updates context, but builds and sets up a new helper only when none exists or the old
     * one is disposed. Setup finishes asynchronously, so connected changes later, inside the
     * listener.
     */
    public static void initService(final Context ctx, String srcStr) {
        context = ctx;
        if (service == null || service.isDisposed()) {
            service = new IabHelper(ctx, srcStr);
            service.startSetup(new IabHelper.SetupFinishedListener() {
                @Override
                public void onIabSetupFinished(BillingResult result) {
                    Logger.info("PayService", result.message);
                    // connected follows the setup result. A failed setup leaves it false, and
                    // launchPurchase will then try initService again.
                    connected = result.isSuccess();
                    // The external listener hears the setup result before any stored subscriptions
                    // are re-verified.
                    if (setupListener != null) {
                        setupListener.onIabSetupFinished(result);
                    }

                    // Re-verify subscriptions that were bought but not verified yet
                    if (connected && service != null && !service.asyncInProgress) {
                        // "incomplete_subs" holds order JSON under "incomplete_subs_info_" +
                        // productId. launchPurchase writes these entries after a subscription
                        // purchase, and VerifyCallback removes them.
                        SharedPreferences shared = context.getSharedPreferences("incomplete_subs", Context.MODE_PRIVATE);
                        SharedPreferences.Editor edit = shared.edit();
                        edit.apply();
                        Map<String, ?> all = shared.getAll();
                        // This return only leaves the setup callback. An empty store means there
                        // is nothing to re-verify.
                        if (all.size() == 0) return;
                        for (String key : all.keySet()) {
                            Logger.info("PayService", "key = " + key);
                            // The product id is the key without its prefix:
                            // "incomplete_subs_info_gold" becomes "gold".
                            String productId = key.replace("incomplete_subs_info_", "");
                            // Queries the store synchronously. A product the store no longer lists
                            // is skipped, but its entry is not removed.
                            PayTask task = getSubscription(productId);
                            if (task != null) {
                                String info = shared.getString("incomplete_subs_info_" + productId, "");
                                if (!TextUtils.isEmpty(info)) {
                                    Order order = Order.fromJson(info);
                                    // needRetry is false and the callback is null, so the outcome
                                    // reaches only payCallback, through VerifyCallback.
                                    verifyAsync(task, order, false, null);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onServiceDisconnected() {
                    // Marks the helper disconnected, so the next launchPurchase calls initService
                    // before buying.
                    connected = false;
                    if (setupListener != null) {
                        setupListener.onServiceDisconnected();
                    }
                }
            });
        }
    }

    /**
     * Resume incomplete purchase.
     *
     * @param activity  the activity
     * @param requestCode  the requestCode
     * @param productType  the productType
     * @param order  the order
     * @param needRetry  the need retry
     * @param callback  the calback
     */
    public static void resumeIncompletePurchase(final Activity activity, final  int requestCode, final ProductType productType, final Order order, final boolean needRetry, final PayStatusCallback callback) {
        // If PayApi was never initialised, a -3 failure is posted to the given callback and no
        // static state is changed.
        if (!PayApi.mInited) {
            if (callback != null) {
                final BillingResult
                        res = new BillingResult(-3, "SDK_NEVER_INIT", "SDK_NEVER_INIT");
                // The callback must be a PurchaseListener, or the cast throws ClassCastException.
                // The failure is posted on that listener's own handler.
                PurchaseListener purchaseListener = (PurchaseListener) callback;

                purchaseListener.state.handler.post(purchaseListener.new PurchaseFailureTask(res));
            }
            return;
        }

        // Stored statically for launchPurchase, the purchase listener and showRetryDialog, which
        // take the activity and request code from here.
        PayService.requestCode = requestCode;
        activityRef = new WeakReference<>(activity);
        payCallback = callback;

        // "incomplete" holds in-app orders under "incomplete_info_" + productId. VerifyCallback
        // writes them before it consumes a purchase, and RemoveIncompleteCallback deletes them.
        final SharedPreferences shared = context.getSharedPreferences("incomplete", Context.MODE_PRIVATE);
        shared.edit().apply();
        // Returns an empty string when no earlier order is stored for this product.
        String infoJson = shared.getString("incomplete_info_" + order.productId, "");

        // The loading view stays up until whichever path ends the flow dismisses it.
        PayLoading.show(activityRef.get(), false);

        if (!TextUtils.isEmpty(infoJson)) {
            Order localOrder = Order.fromJson(infoJson);

            // Reuses the stored order id in place of the caller's before the store is queried.
            order.orderId = localOrder.orderId;

            // if the query succeeds, submit the order,
            // otherwise report the failure
            queryPurchase(order, new BillingResult(-5, "QUERY_FAIL", "query_fail"), new PayCallback() {
                @Override
                public void onSuccess(Order queriedOrder) {
                    // Passing a null callback means submitOrder reports only through payCallback,
                    // which was set above.
                    submitOrder(activity, requestCode, productType, order, needRetry, null);
                }

                @Override
                public void onFailure(Order order, BillingResult result) {
                    // The failure is posted to the caller's callback. payCallback is cleared only
                    // when that callback is not null.
                    PayLoading.dismiss();

                    if (callback != null) {
                        PurchaseListener purchaseListener = (PurchaseListener) callback;

                        purchaseListener.state.handler.post(purchaseListener.new PurchaseFailureTask(result));
                        payCallback = null;
                    }
                }
            });
        } else {
            // no unfinished order is stored, so submit the order directly
            submitOrder(activity, requestCode, productType, order, needRetry, null);
        }

    }

    /**
     * Show retry dialog.
     *
     * @param task  the runnable task
     * @param order  the product order
     * @param result  the billing result
     * @param needRetry  the need retry
     * @param callback  the pay status callback
     */
    public static void showRetryDialog(final PayTask task, final Order order, final BillingResult result, final boolean needRetry, final PayStatusCallback callback) {
        // With no activity, or one that is finishing, nothing is shown and nothing is reported to
        // the callback. Only a dialog left from before is dismissed.
        if (activityRef == null || activityRef.get() == null || activityRef.get().isFinishing()) {

            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
                dialog = null;
            }
            return;
        }

        // The four strings are looked up by name in the app's own package at runtime, so the host
        // app must define them.
        dialog = new AlertDialog.Builder(activityRef.get())
                .setTitle(context.getResources().getIdentifier("pay_dialog_title", "string", context.getPackageName()))
                .setMessage(context.getResources().getIdentifier("pay_dialog_message", "string", context.getPackageName()))
                .setPositiveButton(context.getResources().getIdentifier("pay_dialog_positive_button_text", "string", context.getPackageName()),
                        new PayConfirmListener(task, order, needRetry, callback))
                .setNegativeButton(context.getResources().getIdentifier("pay_dialog_negative_button_text", "string", context.getPackageName()),
                        new CancelPayListener(order, result, callback))
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Returns at once, because verification runs on TaskExecutor. task must not be null, since its
     * user id, payload and signature are read here on the caller's thread.
     */
    public static void verifyAsync(PayTask task, Order order, boolean needRetry,
                                    PayStatusCallback callback) {
        final String uid = task.userId;
        // The purchase payload is handed to VerifyTask as the sku it looks up in the inventory.
        final String skuSku = task.payload;
        final String signature = task.sign;

        TaskExecutor.INSTANCE.execute(new VerifyTask(task, skuSku, order, uid, signature,
                needRetry, callback));
    }

    /**
     * Setup on iab setupFinished listener.
     *
     * @param listener the listener
     */
    public static void setOnIabSetupFinishedListener(
            IabHelper.SetupFinishedListener listener) {
        // The field is read at each setup event, so a listener set after initService still gets
        // later results and disconnects.
        setupListener = listener;
    }

    /**
     * Is processing boolean.
     *
     * @param processing the processing flag
     * @return the boolean
     */
    public static boolean setProcessing(boolean processing) {
        // Returns its argument unchanged and sets no state.
        return processing;
    }

    /**
     * Gets subscription.
     *
     * @param sku the sku
     * @return the subscription
     */
    public static PayTask getSubscription(String sku) {
        // Returns null when there is no helper.
        if (service == null) return null;
        PayTask subscribe = null;
        ArrayList<String> moreSkus = new ArrayList<>();
        moreSkus.add(sku);
        try {
            // Queries owned subscriptions without sku details and returns the purchase for this
            // sku, or null when it is not owned. A PayException is logged and also gives null.
            subscribe = service.
                    queryInventory(false, "subs", moreSkus).purchases.get(sku);
        } catch (PayException e) {
            Logger.error(e.getMessage());
        }
        return subscribe;
    }

    /**
     * Gets the price of an owned sku.
     *
     * @param sku      the sku
     * @param itemType the item type
     * @return the price, or an empty string
     */
    public static String getSkuPrice(String sku, String itemType) {
        // The price stays "" unless the sku is both owned and has details. For example, a sku with
        // details but no purchase returns "".
        String price = "";
        if (service != null) {
            ArrayList<String> moreSkus = new ArrayList<>();
            moreSkus.add(sku);
            try {
                // Synchronous query that includes sku details for the given item type.
                PayTaskRegistry registry = service.queryInventory(true, itemType, moreSkus);
                if (registry.purchases.containsKey(sku) && registry.skuDetails.get(sku) != null) {
                    price = registry.skuDetails.get(sku).price;
                }
            } catch (PayException e) {
                Logger.error(e.getMessage());
            }
        }
        return price;
    }

    /**
     * Launch purchase.
     *
     * @param activity  the activity
     * @param requestCode  the requestCode
     * @param order  the order
     * @param needRetry  the need retry
     * @param callback  the callback
     */
    public static void launchPurchase(final Activity activity, final int requestCode, final Order order, final boolean needRetry, PayStatusCallback callback) {

        // Checks run in this order: SDK initialised, helper present, connected, not busy, order id
        // present. Each failure is posted to payCallback, which is then cleared. The callback
        // parameter is not used for these reports.
        if (!PayApi.mInited) {
            if (payCallback != null) {

                final BillingResult
                        res = new BillingResult(-3, "SDK_NEVER_INIT", "SDK_NEVER_INIT");
                PurchaseListener purchaseListener = (PurchaseListener) payCallback;
                purchaseListener.state.handler.post(purchaseListener.new PurchaseFailureTask(res));

                payCallback = null;
            }

            return;
        }

        if (service == null) {

            if (payCallback != null) {
                final BillingResult
                        res = new BillingResult(5000, "INITIAL_ERROR", "INITIAL_ERROR");

                PurchaseListener purchaseListener = (PurchaseListener) payCallback;
                purchaseListener.state.handler.post(purchaseListener.new PurchaseFailureTask(res));
                payCallback = null;
            }
            return;
        }
        // initService rebuilds the helper only if it is disposed. Its setup result arrives through
        // the listener, which is what sets connected.
        if (!connected || service.isDisposed()) {
            initService(PayApi.getContext(), PayApi.appKey);
        }

        // If the helper still does not report a live connection, the call ends with 5000 "Can not
        // connect".
        if (!connected || service.isDisposed()) {

            if (payCallback != null) {
                final BillingResult
                        res = new BillingResult(5000, "INITIAL_ERROR", "Can not connect to Google play");

                PurchaseListener purchaseListener = (PurchaseListener) payCallback;
                purchaseListener.state.handler.post(purchaseListener.new PurchaseFailureTask(res));
                payCallback = null;
            }
            return;
        }

        // When another asynchronous helper operation is under way, the call reports 5002 and
        // disposes the helper. The next call then rebuilds it through initService.
        final boolean busy = service.asyncInProgress;
        if (busy) {
            if (payCallback != null) {
                final BillingResult
                        res = new BillingResult(5002, "SERVER_BUSY", "Server is busy");

                PurchaseListener purchaseListener = (PurchaseListener) payCallback;
                purchaseListener.state.handler.post(purchaseListener.new PurchaseFailureTask(res));
                payCallback = null;
            }
            disposeService();
            return;
        }

        final String productId = order.productId;
        final String extraData = order.body;
        if (busy) {

            if (payCallback != null) {
                final BillingResult
                        res = new BillingResult(5002, "SERVER_BUSY", "Server is busy");

                PurchaseListener purchaseListener = (PurchaseListener) payCallback;
                purchaseListener.state.handler.post(purchaseListener.new PurchaseFailureTask(res));
                payCallback = null;
            }
            disposeService();
            return;
        }
        // The order id comes from the server's tran_id in submitOrder. An empty tran_id ends here
        // with 5005.
        if (TextUtils.isEmpty(order.orderId)) {

            if (payCallback != null) {
                final BillingResult
                        res = new BillingResult(5005, "NULL_ORDER_ID", "customerOrderId Can not be null");

                PurchaseListener purchaseListener = (PurchaseListener) payCallback;
                purchaseListener.state.handler.post(purchaseListener.new PurchaseFailureTask(res));
                payCallback = null;
            }
            return;
        }

        // The activity and request code are stored only when no reference exists yet. Otherwise
        // the values from resumeIncompletePurchase are kept.
        if (activityRef == null) {
            activityRef = new WeakReference<Activity>(activity);
            PayService.requestCode = requestCode;
        }
        final IabHelper helper = service;
        final String itemType = order.itemType;
        // Called with the buy screen's result, or called directly below with a null purchase when
        // the launch itself fails.
        final IabHelper.PurchaseFinishedListener listener = new IabHelper.PurchaseFinishedListener() {
                    @Override
                    public void onPurchaseFinished(final BillingResult result, final PayTask purchase) {
                        Logger.debug("onIabPurchaseFinished:"
                                + result.isSuccess());


                        if (result.isFailure()) {
                            Logger.info("PayService", result.message);

                            // Oh noes, there was a problem.
                            if (result.responseCode == 7 &&
                                    order.itemType.equals("inapp")
                                    && needRetry) {

                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        Activity activity = activityRef.get();
                                        String message = context.getResources().getString(R.string.pay_progress_dialog_incomplete_message);
                                        PayLoading.showWithColor(activity, true, PayLoading.colorTeal, message);
                                        // The result passed here is not null, so a product the
                                        // store no longer owns also ends in onSuccess and is
                                        // reported as a success.
                                        queryPurchase(order, result, new PayCallback() {
                                            @Override
                                            public void onSuccess(Order order) {
                                                PayLoading.dismiss();

                                                if (payCallback != null) {

                                                    PurchaseListener purchaseListener = (PurchaseListener) payCallback;
                                                    purchaseListener.state.handler.post(purchaseListener.new PurchaseSuccessTask(order));

                                                    payCallback = null;
                                                }

                                                PayStatusCallback tmpCallback = null;
                                                if (tmpCallback != null) {

                                                    PurchaseListener purchaseListener = (PurchaseListener) tmpCallback;
                                                    purchaseListener.state.handler.post(purchaseListener.new PurchaseSuccessTask(order));
                                                }
                                            }

                                            @Override
                                            public void onFailure(Order order, BillingResult result) {
                                                PayLoading.dismiss();

                                                if (payCallback != null) {

                                                    PurchaseListener purchaseListener = (PurchaseListener) payCallback;
                                                    purchaseListener.state.handler.post(purchaseListener.new PurchaseFailureTask(result));

                                                    payCallback = null;
                                                }

                                                PayStatusCallback tmpCallback = null;
                                                if (tmpCallback != null) {

                                                    PurchaseListener purchaseListener = (PurchaseListener) tmpCallback;
                                                    purchaseListener.state.handler.post(purchaseListener.new PurchaseFailureTask(result));
                                                }
                                            }
                                        });
                                    }
                                });
                            } else {

                                // Failures go through onSuccess(order, result) with the failing
                                // BillingResult. PurchaseListener tells them apart by that result.
                                if (payCallback != null) {

                                    PurchaseListener purchaseListener = (PurchaseListener) payCallback;
                                    purchaseListener.onSuccess(order, result);

                                    payCallback = null;
                                }

                                PayStatusCallback tmpCallback = null;
                                if (tmpCallback != null) {

                                    PurchaseListener purchaseListener = (PurchaseListener) tmpCallback;
                                    purchaseListener.onSuccess(order, result);
                                }
                            }
                            return;
                        }

                        // The loading view stays up until VerifyCallback dismisses it.
                        PayLoading.show(activityRef.get(),true);
                        // Yes, the purchase was successful.

                        if (order.itemType.equals("subs")) {
                            Logger.info("PayService", "\u8ba2\u9605\u6210\u529f\uff1a " + order.productId);

                            String infoJson = Order.toJson(order);
                            SharedPreferences shared = context.getSharedPreferences("incomplete_subs"
                                    , Context.MODE_PRIVATE);
                            SharedPreferences.Editor edit = shared.edit();
                            edit.apply();
                            edit.putString("incomplete_subs_info_" + order.productId, infoJson).apply();
                        }
                        // With a null callback, VerifyCallback reports only through payCallback.
                        verifyAsync(purchase, order, needRetry, null);
                    }
                };
        // These helper checks run on the caller's thread before any store call. checkNotDisposed
        // comes first, then checkSetupDone, then flagStartAsync.
        helper.checkNotDisposed();
        helper.checkSetupDone("launchPurchaseFlow");
        helper.flagStartAsync("launchPurchaseFlow");
        // When the device does not support subscriptions, the helper is disposed and the listener
        // gets -1009 with no purchase, which leads to the failure branch above.
        if (itemType.equals("subs") && !helper.subscriptionsSupported) {
            BillingResult res = new BillingResult(-1009, "Subscriptions are not available.");
            helper.dispose();
            listener.onPurchaseFinished(res, null);
        } else {
            try {
                // With no bound billing service, the listener is told -1001 and the helper is not
                // disposed.
                if (helper.billingService == null) {
                    listener.onPurchaseFinished(new BillingResult(-1001, "RemoteException while setting up in-app billing."), null);
                } else {
                    Logger.info("base_pay", "Constructing buy intent for " + productId + ", item type: " + itemType);
                    // Asks for a buy intent with API version 3, passing order.body as the extra
                    // data.
                    Bundle buyIntent = helper.billingService.getBuyIntent(3, helper.packageName, productId, itemType, extraData);
                    int response = helper.getResponseCodeFromBundle(buyIntent);
                    // Any non-zero response disposes the helper and fails the purchase with that
                    // response code.
                    if (response != 0) {
                        Logger.warn("base_pay", "Unable to buy item, Error response: " + IabHelper.getResponseDesc(response));
                        helper.dispose();
                        listener.onPurchaseFinished(new BillingResult(response, "Unable to buy item"), null);
                    } else {
                        PendingIntent pendingIntent = (PendingIntent) buyIntent.getParcelable("BUY_INTENT");
                        Logger.info("base_pay", "Launching buy intent for " + productId + ". Request code: " + requestCode);
                        // The request code, listener and item type are saved on the helper before
                        // the buy screen starts.
                        helper.requestCode = requestCode;
                        helper.purchaseListener = listener;
                        helper.purchasingItemType = itemType;
                        // A null pending intent starts nothing, and the listener is not called.
                        if (pendingIntent != null) {
                            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0,
                                    0);
                        }
                    }
                }
            } catch (IntentSender.SendIntentException e) {
                Logger.warn("base_pay", "SendIntentException while launching purchase flow for sku " + productId);
                Logger.error(e.getMessage());
                helper.dispose();
                listener.onPurchaseFinished(new BillingResult(-1004, "Failed to send intent."), null);
            } catch (RemoteException e) {
                Logger.warn("base_pay", "RemoteException while launching purchase flow for sku " + productId);
                Logger.error(e.getMessage());
                helper.dispose();
                listener.onPurchaseFinished(new BillingResult(-1001, "Remote exception while starting purchase flow"), null);
            }
        }
    }

    /**
     * Creates a server preorder on TaskExecutor. On SUCCESS it stores the returned id as
     * order.orderId and continues to launchPurchase, or to verifyAsync for an auto-renewing
     * subscription already owned. Every other outcome is posted to payCallback.
     */
    public static void submitOrder(final Activity activity, final int requestCode, final ProductType productType, final Order order, final boolean needRetry, final PayStatusCallback callback) {

        PaymentInfo payInfo = new PaymentInfo();
        // The payment provider is fixed to "google" on every preorder.
        payInfo.tranProvider = "google";
        order.paymentInfo = payInfo;
        final String token = order.token;
        final String tsn = order.accountId;
        // At least one of token and accountId must be non-empty. With both empty, the call fails
        // with -4 TOKEN_NULL before any network request.
        if (TextUtils.isEmpty(token) && TextUtils.isEmpty(tsn)) {
            PayLoading.dismiss();
            if (payCallback != null) {
                final BillingResult res = new BillingResult(-4, "TOKEN_NULL");

                PurchaseListener purchaseListener = (PurchaseListener) payCallback;
                purchaseListener.state.handler.post(purchaseListener.new PurchaseFailureTask(res));

                payCallback = null;
            }
            return;
        }
        TaskExecutor.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                // Blocking HTTP call on the executor thread. A null response counts as a network
                // error, reported as -2 below.
                final HttpResult response = pay.util.PayApi.createPreorder(order.accountId, order.token, productType,
                        order.amount, order.productId, order.body, order.detail, order.useLocalCurrency, order.extraJson);


                if (null != response) {
                    String jsonStr = response.body;

                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        // The "error_code" inside "error_result" picks the branch.
                        JSONObject error = json.optJSONObject("error_result");
                        final String errorCode = error.optString("error_code");
                        final String errorMsg = error.optString("error_msg");

                        // Only "SUCCESS" continues the purchase. Every other code, including the
                        // two listed, posts a failure that carries the HTTP result's code.
                        switch (errorCode) {
                            case "SUCCESS":
                                // optString gives "" when tran_id is missing, and launchPurchase
                                // then stops with 5005 NULL_ORDER_ID.
                                final String orderId = json
                                        .optString("tran_id");

                                order.orderId = orderId;
                                PayStatusCallback localCallback = null;
                                if (localCallback == null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (payCallback != null) {
                                                PurchaseListener purchaseListener = (PurchaseListener) payCallback;
                                                order.toString();
                                            }
                                        }
                                    });
                                    // An already-owned, auto-renewing subscription is verified
                                    // against the new order instead of being bought again.
                                    if (order.itemType.equals("subs")) {
                                        PayTask subscription = getSubscription(order.productId);
                                        if (subscription != null && subscription.autoRenew) {
                                            verifyAsync(subscription, order, needRetry, null);
                                            return;
                                        }
                                    }
                                    // The loading view is dismissed before launchPurchase runs,
                                    // which happens on this executor thread.
                                    PayLoading.dismiss();
                                    launchPurchase(activity, requestCode, order, needRetry, null);
                                    return;
                                }
                                PurchaseListener createdListener = (PurchaseListener) localCallback;
                                order.toString();
                                return;
                            case "VERIFY_FAIL":
                            case "VERIFY_INVALID_PARAM":
                            default:

                                PayStatusCallback tmpCallback = null;
                                if (tmpCallback == null) {
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {

                                            if (payCallback != null) {
                                                BillingResult res = new BillingResult(response.code, errorCode, errorMsg);

                                                PurchaseListener purchaseListener = (PurchaseListener) payCallback;
                                                purchaseListener.onSuccess(order, res); //下单失败
                                                payCallback = null;
                                            }
                                        }
                                    });

                                    PayLoading.dismiss();
                                    return;
                                }

                                PurchaseListener purchaseListener = (PurchaseListener) tmpCallback;
                                BillingResult res = new BillingResult(response.code, errorCode, errorMsg);
                                purchaseListener.onSuccess(order, res); //下单失败
                                return;
                        }
                    } catch (final JSONException e) {
                        PayStatusCallback tmpCallback = null;
                        if (tmpCallback == null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {

                                    if (payCallback != null) {
                                        BillingResult res = new BillingResult(-1, "JSON_EXCEPTION", e.getMessage());

                                        PurchaseListener purchaseListener = (PurchaseListener) payCallback;
                                        purchaseListener.onSuccess(order, res);

                                        payCallback = null;
                                    }
                                }
                            });

                            PayLoading.dismiss();
                            return;
                        }

                        PurchaseListener purchaseListener = (PurchaseListener) tmpCallback;
                        BillingResult res = new BillingResult(-1, "JSON_EXCEPTION", e.getMessage());
                        purchaseListener.onSuccess(order, res); //下单失败
                    }
                } else {

                    // A null HTTP result is reported as -2 NETWORK_ERROR.
                    PayStatusCallback tmpCallback = null;
                    if (tmpCallback == null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (payCallback != null) {
                                    BillingResult res = new BillingResult(-2, "NETWORK_ERROR", "can't connect to server");

                                    PurchaseListener purchaseListener = (PurchaseListener) payCallback;
                                    purchaseListener.onSuccess(order, res); //下单失败回调

                                    payCallback = null;
                                }
                            }
                        });

                        PayLoading.dismiss();
                        return;
                    }

                    PurchaseListener purchaseListener = (PurchaseListener) tmpCallback;
                    BillingResult res = new BillingResult(-2, "NETWORK_ERROR", "can't connect to server");
                    purchaseListener.onSuccess(order, res); //下单失败
                }
            }
        });
    }

    /**
     * Query purchase.
     *
     * @param order    the product order
     * @param result   the billing result
     * @param callback the callback
     */
    public static void queryPurchase(final Order order, final BillingResult result, final PayCallback callback) {
        // Looks up the owned in-app purchase for order.productId asynchronously. If the store owns
        // it, a PayRunnable processes it with the callback. If not, onSuccess is called only when
        // result is not null. Failures go to onFailure.
        if (service == null) {
            if (callback != null) {
                callback.onFailure(order,
                        new BillingResult(5000, "INITIAL_ERROR", "INITIAL_ERROR"));
            }
            return;
        }
        // A busy helper is reported as 5002 and then disposed, so the next call rebuilds it.
        if (service.asyncInProgress) {
            if (callback != null) {
                callback.onFailure(order,
                        new BillingResult(5002, "SERVER_BUSY", "Server is busy"));
            }
            disposeService();
            return;
        }
        // The product id is the only sku queried.
        String orderId = order.productId;
        ArrayList<String> prodIdList = new ArrayList<>();

        prodIdList.add(orderId);
        IabHelper helper = service;
        IabHelper.QueryInventoryListener listener = new IabHelper.
                QueryInventoryListener() {
            @Override
            public void onQueryInventoryFinished(BillingResult result1, PayTaskRegistry inventory) {
                if (result1.isFailure()) {
                    if (callback != null) {
                        callback.onFailure(order, result1);
                    }
                    return;
                }
                String id = order.productId;
                final PayTask purchase = inventory.purchases.get(id);
                // PayRunnable receives the payload, user id and signature of the owned purchase
                // and runs on TaskExecutor.
                if (purchase != null) {

                    String skuSku = purchase.payload;
                    Order order2 = order;
                    PayCallback callback2 = callback;

                    String purchaseAccount = purchase.userId;

                    String signature = purchase.sign;

                    TaskExecutor.INSTANCE.execute(new PayRunnable(skuSku,
                            order2, purchase, purchaseAccount,
                            signature, callback2));
                } else {
                    // When result is null and the product is not owned, the callback is never
                    // called.
                    if (callback != null && result != null) {
                        callback.onSuccess(order);
                    }
                }
            }
        };
        // The query runs on TaskExecutor, and the listener is delivered through this main-looper
        // handler.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        helper.checkNotDisposed();
        helper.checkSetupDone("queryInventory");
        helper.flagStartAsync("launchPurchaseFlow");
        // Only "inapp" items are queried, so subscriptions are never found by this method.
        TaskExecutor.INSTANCE.execute(new QueryInventoryTask(helper, true, "inapp", prodIdList, listener, mainHandler));
    }

    /**
     * Dispose service.
     */
    public static void disposeService() {
        // The disposed helper stays in the field. initService and launchPurchase check isDisposed
        // and build a new one.
        if (service != null) {
            service.dispose();
        }
    }

    /**
     * Consume purchase.
     *
     * @param task   the purchase to consume
     * @param listener the on consume finished listener
     */
    public static void consumePurchase(final PayTask task, final IabHelper.ConsumeCallback
            listener) {
        // With no helper, the listener is told 5000 right away and nothing is consumed.
        if (service == null) {
            if (listener != null) {
                listener.onConsumeFinished(task,
                        new BillingResult(5000, "INITIAL_ERROR", "INITIAL_ERROR"));
            }
            return;
        }
        // The checks run on the caller's thread. The consume itself runs on TaskExecutor, and its
        // result is delivered through the main-looper handler.
        service.checkNotDisposed();
        service.checkSetupDone("consume");
        ArrayList<PayTask> purchases = new ArrayList<>();
        purchases.add(task);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        service.flagStartAsync("launchPurchaseFlow");
        TaskExecutor.INSTANCE.execute(new ConsumeTask(service, purchases, listener, mainHandler, null));

    }
}
