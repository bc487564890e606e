package app.pay.service;

import static app.pay.service.PayService.showRetryDialog;

import com.sdk.common.Logger;
import pay.order.Order;
import pay.service.callback.PayStatusCallback;
import pay.service.task.BillingResult;
import pay.service.task.PayTask;

/**
 * The type Post fail runnable.
 */
public class PostFailRunnable implements Runnable {
    /**
     * The Verify callback.
     */
    public final VerifyCallback verifyCallback;
    public final Order order;
    public final BillingResult result;

    /**
     * Instantiates a new Post fail runnable.
     *
     * @param callback the callback
     * @param order    the mOrder
     * @param result   the result
     */
    public PostFailRunnable(VerifyCallback callback, Order order, BillingResult result) {
        this.verifyCallback = callback;
        this.order = order;
        this.result = result;
    }

    @Override
    public void run() {
        // Runs on the main handler and shows the retry dialog for the failed verification. It
        // reuses the task's purchase, retry flag and callback, with the server result passed to
        // the cancel path.
        Logger.debug("pay verify fail");
        PayTask task = verifyCallback.verifyTask.task;
        boolean needRetry = verifyCallback.verifyTask.needRetry;
        PayStatusCallback cb = verifyCallback.verifyTask.callback;
        showRetryDialog(task, order, result, needRetry, cb);

    }
}
