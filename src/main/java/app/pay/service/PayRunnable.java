/*
 * Submits a completed store purchase to the backend and then settles it locally. It looks up the
 * SKU price from the payload and calls PayApi.submitOrder. If the backend accepts the order, it
 * consumes the purchase, removes the order's entry from the "incomplete" preferences and reports
 * success. A rejection is passed on to the callback, and a DUPLICATE_TRAN_ORDER rejection still
 * consumes the purchase and clears the entry. Any exception thrown while starting the submission
 * becomes a JSON_EXCEPTION failure.
 */
package app.pay.service;

import android.content.Context;
import android.content.SharedPreferences;

import com.sdk.common.Logger;
import pay.api.PayApi;
import pay.order.Order;
import pay.service.callback.PayCallback;
import pay.service.task.BillingResult;
import pay.service.task.IabHelper;
import pay.service.task.PayTask;

public final class PayRunnable implements Runnable {
    public final String payload;
    public final Order order;
    public final PayTask task;
    public final String userId;
    public final String sign;
    public final PayCallback callback;

    public PayRunnable(String payload, Order order, PayTask task, String userId, String sign, PayCallback callback) {
        this.payload = payload;
        this.order = order;
        this.task = task;
        this.userId = userId;
        this.sign = sign;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            String price = PayService.getSkuPrice(payload, order.itemType);
            // The order's token, the task's store order id and the computed price are sent
            // together with the user id, payload and sign.
            PayApi.submitOrder(order.token, task.orderId, userId, payload, null,sign,price, order, new PayCallback() {
                @Override
                public void onSuccess(final Order order) {
                    // Consumption starts only after the backend has accepted the order.
                    PayService.consumePurchase(task, new IabHelper.ConsumeCallback() {
                        @Override
                        public void onConsumeFinished(PayTask task, BillingResult result) {
                            if (!result.isFailure()) {
                                Logger.info("PayService", task.productId + " consume success ");
                                SharedPreferences.Editor spy = PayService.context.getSharedPreferences("incomplete",
                                        Context.MODE_PRIVATE).edit();
                                spy.apply();
                                // The order here is the one passed back by submitOrder, not the
                                // field, so its productId picks the key to remove.
                                spy.remove("incomplete_info_" + order.productId).apply();
                                if (callback != null) {
                                    callback.onSuccess(order);
                                }
                            } else {
                                if (callback != null) {
                                    // A failed consume reports code -4 with CONSUME_FAIL, even
                                    // though the backend has already accepted the order.
                                    callback.onFailure(order, new BillingResult(-4, "CONSUME_FAIL", "consume fail"));
                                }
                            }
                        }
                    });
                }

                @Override
                public void onFailure(final Order order, BillingResult result) {
                    if (callback != null) {
                        callback.onFailure(order, result);
                    }
                    // The caller hears of the failure first. For a duplicate, the purchase is
                    // still consumed and its pending entry removed, whatever the consume result
                    // is.
                    if ("DUPLICATE_TRAN_ORDER".equals(result.errorCode)) {
                        PayService.consumePurchase(task, new IabHelper.ConsumeCallback() {
                            @Override
                            public void onConsumeFinished(PayTask task, BillingResult result) {
                                SharedPreferences.Editor spy = PayService.context.getSharedPreferences("incomplete",
                                        Context.MODE_PRIVATE).edit();
                                spy.apply();
                                spy.remove("incomplete_info_" + order.productId).apply();
                            }
                        });
                    }
                }
            });
        } catch (Exception e) {
            // Any exception from getSkuPrice or submitOrder, whatever its type, is reported as
            // code -1 with the exception's message.
            if (callback != null) {
                callback.onFailure(order, new BillingResult(-1,"JSON_EXCEPTION",e.getMessage()));
            }
        }
    }
}
