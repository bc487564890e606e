/*
 * Handles the cancel button of the payment dialog. It reports the order as failed with the stored
 * billing result, first to the shared PayService listener and then to the per-call callback, and
 * finally closes the dialog.
 */
package app.pay.service;

import android.content.DialogInterface;

import app.sdk.bridge.PurchaseListener;
import pay.order.Order;
import pay.service.callback.PayStatusCallback;
import pay.service.task.BillingResult;

public final class CancelPayListener implements DialogInterface.OnClickListener {
    public final Order order;
    public final BillingResult result;
    public final PayStatusCallback callback;

    public CancelPayListener(Order order, BillingResult result, PayStatusCallback callback) {
        this.order = order;
        this.result = result;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The shared listener is cleared after firing so that a later event cannot report this
        // purchase a second time.
        if (PayService.payCallback != null) {
            ((PurchaseListener) PayService.payCallback).onFailure(order, result);
            PayService.payCallback = null;
        }
        if (callback != null) {
            ((PurchaseListener) callback).onFailure(order, result);
        }
        PayService.dialog.dismiss();
    }
}
