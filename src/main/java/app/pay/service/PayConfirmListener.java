/*
 * Handles the confirm button of the payment dialog. It closes the dialog, starts asynchronous
 * verification of the purchase task for the order, and shows a loading indicator.
 */
package app.pay.service;

import android.content.DialogInterface;

import pay.order.Order;
import pay.service.callback.PayStatusCallback;
import pay.service.task.PayTask;
import pay.util.PayLoading;

public final class PayConfirmListener implements DialogInterface.OnClickListener {
    public final PayTask task;
    public final Order order;
    public final boolean needRetry;
    public final PayStatusCallback callback;

    public PayConfirmListener(PayTask task, Order order, boolean needRetry, PayStatusCallback callback) {
        this.task = task;
        this.order = order;
        this.needRetry = needRetry;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        PayService.dialog.dismiss();
        PayService.verifyAsync(task, order, needRetry, callback);
        // activityRef must be non-null when the user clicks, because get() is called on it
        // directly.
        PayLoading.show(PayService.activityRef.get(),true);
    }
}
