/*
 * Receives the outcome of consuming a purchase and turns it into a final success or failure for
 * the order. On success it deletes the order's pending entry from the "incomplete" preferences and
 * notifies listeners through PayService.handler. On failure it notifies them at once with a
 * CONSUME_FAIL result. Both the shared PayService.payCallback and the constructor's callback are
 * told, and each must also implement PurchaseListener because of the casts.
 */
package app.pay.service;

import android.content.Context;
import android.content.SharedPreferences;

import app.sdk.bridge.PurchaseListener;
import com.sdk.common.Logger;
import pay.order.Order;
import pay.service.callback.PayStatusCallback;
import pay.service.task.BillingResult;
import pay.service.task.IabHelper;
import pay.service.task.PayTask;
import pay.util.PayLoading;

public final class ConsumeResultHandler implements IabHelper.ConsumeCallback {
    public final Order order;
    public final PayStatusCallback callback;

    public ConsumeResultHandler(Order order, PayStatusCallback callback) {
        this.order = order;
        this.callback = callback;
    }

    @Override
    public void onConsumeFinished(PayTask task, BillingResult result) {
        PayLoading.dismiss();
        if (!result.isFailure()) {
            Logger.info("PayService", task.productId + " consume success ");
            SharedPreferences.Editor spy = PayService.context.getSharedPreferences("incomplete",
                    Context.MODE_PRIVATE).edit();
            spy.apply();
            // The key is built from the order's productId, so for product "gem100" the entry
            // "incomplete_info_gem100" is removed.
            spy.remove("incomplete_info_" + order.productId).apply();
            PayService.handler.post(new Runnable() {
                @Override
                public void run() {
                    // Releases the stored activity before any listener is told of the success.
                    PayService.activityRef = null;
                    if (PayService.payCallback != null) {
                        ((PurchaseListener) PayService.payCallback).onSuccess(order);
                        PayService.payCallback = null;
                    }
                    if (callback != null) {
                        ((PurchaseListener) callback).onSuccess(order);
                    }
                }
            });
        } else {
            if (PayService.payCallback != null) {
                ((PurchaseListener) PayService.payCallback).onFailure(order, new BillingResult(-4, "CONSUME_FAIL", "consume fail"));
                PayService.payCallback = null;
            }
            if (callback != null) {
                ((PurchaseListener) callback).onFailure(order, new BillingResult(-4, "CONSUME_FAIL", "consume fail"));
            }
        }
    }
}
