/*
 * Runs on the main handler when verification of a subscription fails but the store still lists it.
 * It calls PurchaseListener.onFailure(order) on payCallback, which it then clears, and on the
 * VerifyTask's own callback.
 */
package app.pay.service;

import static app.pay.service.PayService.payCallback;

import app.sdk.bridge.PurchaseListener;
import pay.order.Order;

public class PostSuccessRunnable implements Runnable {
    public final VerifyCallback verifyCallback;
    public final Order order;

    public PostSuccessRunnable(VerifyCallback callback, Order order) {
        this.verifyCallback = callback;
        this.order = order;
    }

    @Override
    public void run() {
        if (payCallback != null) {

            PurchaseListener purchaseListener = (PurchaseListener) payCallback;
            purchaseListener.onFailure(order);

            payCallback = null;
        }
        if (verifyCallback.verifyTask.callback != null) {

            PurchaseListener purchaseListener = (PurchaseListener) verifyCallback.verifyTask.callback;
            purchaseListener.onFailure(order);
        }
    }
}
