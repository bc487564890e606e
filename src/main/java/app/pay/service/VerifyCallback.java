/*
 * Receives the server's verification result for one VerifyTask. On success, an in-app purchase
 * with needRetry is saved under "incomplete" and consumed, and ConsumeResultHandler gets the
 * outcome. Any other item clears its saved subscription entry and reports success. On failure it
 * picks one of three paths: a PostSuccessRunnable for a subscription the store still lists, a
 * retry dialog for AUTH_TOKEN_FAIL, or a failure report. Reports go to payCallback, which is then
 * cleared, and to the task's own callback.
 */
package app.pay.service;

import static app.pay.service.PayService.consumePurchase;
import static app.pay.service.PayService.context;
import static app.pay.service.PayService.getSubscription;
import static app.pay.service.PayService.handler;
import static app.pay.service.PayService.payCallback;
import static app.pay.service.PayService.setProcessing;

import android.content.Context;
import android.content.SharedPreferences;

import app.sdk.bridge.PurchaseListener;
import com.sdk.common.Logger;
import pay.order.Order;
import pay.service.callback.PayStatusCallback;
import pay.service.task.BillingResult;
import pay.service.task.PayTask;
import pay.service.callback.PayCallback;
import pay.util.PayLoading;

/**
 * The type Verify callback.
 */
public class VerifyCallback implements PayCallback {

    /**
     * The Verify task.
     */
    public final VerifyTask verifyTask;

    /**
     * Instantiates a new Verify callback.
     *
     * @param verifyTask the verify task
     */
    public VerifyCallback(VerifyTask verifyTask) {
        this.verifyTask = verifyTask;
    }

    @Override
    public void onSuccess(final Order order) {
        Logger.debug("pay verify success" +
                "orderId = "
                + order.orderId);
        // Only in-app items with needRetry take the save-and-consume path. Subscriptions and
        // no-retry purchases are reported directly.
        if (order.itemType.equals("inapp")
                && verifyTask.needRetry) {

            // The order is saved before consuming, so resumeIncompletePurchase can reuse its order
            // id if the flow stops after this point.
            String infoJson = Order.toJson(order);
            SharedPreferences shared = context.getSharedPreferences("incomplete", Context
                    .MODE_PRIVATE);
            SharedPreferences.Editor edit = shared.edit();
            edit.apply();
            edit.putString("incomplete_info_"+ order
                    .productId, infoJson).apply();
            PayTask task = verifyTask.task;
            PayStatusCallback callback = verifyTask.callback;
            consumePurchase(task, new
                    ConsumeResultHandler(order, callback));
        } else {
            // A verified subscription loses its saved entry, so initService stops re-verifying it.
            if (order.itemType.equals("subs")) {
                Logger.info("PayService", "\u8ba2\u9605\u6821\u9a8c\u6210\u529f\uff1a " + order.productId);
                SharedPreferences shared = context.getSharedPreferences("incomplete_subs"
                        , Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = shared.edit();
                edit.apply();
                edit.remove("incomplete_subs_info_" + order.productId).apply();
            }
            if (payCallback != null) {

                PurchaseListener purchaseListener = (PurchaseListener) payCallback;
                purchaseListener.state.handler.post(purchaseListener.new PurchaseSuccessTask(order));

                payCallback = null;
            }

            // Also notified: the task's own callback, which is null for flows started by
            // launchPurchase or initService.
            if (verifyTask.callback != null) {

                PurchaseListener purchaseListener = (PurchaseListener) verifyTask.callback;
                purchaseListener.state.handler.post(purchaseListener.new PurchaseSuccessTask(order));
            }

            PayLoading.dismiss();
        }

    }

    @Override
    public void onFailure(final Order order, final BillingResult result) {
        setProcessing(false);
        // getSubscription queries the store synchronously. A subscription the store still lists is
        // handled by PostSuccessRunnable on the main handler.
        if (order.itemType.equals("subs") && getSubscription(order.productId) != null) {
            handler.post(new PostSuccessRunnable(this, order));

        } else if ("AUTH_TOKEN_FAIL".equals(result.errorCode)) {
            handler.post(new PostFailRunnable(this, order, result));

        } else {
            if (payCallback != null) {

                PurchaseListener purchaseListener = (PurchaseListener) payCallback;
                purchaseListener.state.handler.post(purchaseListener.new PurchaseFailureTask(result));

                payCallback = null;
            }

            if (verifyTask.callback != null) {

                PurchaseListener purchaseListener = (PurchaseListener) verifyTask.callback;
                purchaseListener.state.handler.post(purchaseListener.new PurchaseFailureTask(result));
            }
        }

        // This cleanup runs in addition to whichever branch above was taken.
        if ("DUPLICATE_TRAN_ORDER".equals(result.errorCode)) {
            if (order.itemType.equals("subs")) {
                SharedPreferences shared = context.getSharedPreferences("incomplete_subs"
                        , Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = shared.edit();
                edit.apply();
                edit.remove("incomplete_subs_info_" + order.productId).apply();
            }
            // For retryable purchases, the store purchase is consumed, and
            // RemoveIncompleteCallback then deletes the saved in-app entry.
            if (verifyTask.needRetry) {
                consumePurchase(verifyTask.task, new RemoveIncompleteCallback
                        (this, order));
            }
        }
        // The loading view is dismissed on every failure path.
        PayLoading.dismiss();
    }
}
