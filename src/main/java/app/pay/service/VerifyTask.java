package app.pay.service;

import android.text.TextUtils;

import com.sdk.common.Logger;
import pay.api.PayApi;
import pay.order.Order;
import pay.service.callback.PayStatusCallback;
import pay.service.task.BillingResult;
import pay.service.task.PayException;
import pay.service.task.PayHandler;
import pay.service.task.PayTask;
import pay.service.task.PayTaskRegistry;
import pay.util.PayLoading;

import java.util.ArrayList;

/**
 * The type Verify task.
 */
public final class VerifyTask implements Runnable {

    /**
     * The Task.
     */
    public final PayTask task;
    /**
     * The Sku.
     */
    public final String payload;
    /**
     * The Order.
     */
    public final Order order;
    /**
     * The User id.
     */
    public final String userId;
    /**
     * The Signature.
     */
    public final String sign;
    /**
     * The Need retry.
     */
    public final boolean needRetry;
    /**
     * The Callback.
     */
    public final PayStatusCallback callback;

    /**
     * Instantiates a new Verify task.
     *
     * @param task      the task
     * @param skuSku    the payload
     * @param order     the product order
     * @param uid       the User id
     * @param signature the signature
     * @param needRetry the need retry
     * @param callback  the callback
     */
    public VerifyTask(PayTask task, String skuSku, Order order, String uid, String signature,
                      boolean needRetry, PayStatusCallback callback) {

        this.task = task;
        payload = skuSku;
        this.order = order;
        userId = uid;
        sign = signature;
        this.needRetry = needRetry;
        this.callback = callback;
    }

    @Override
    public void run() {

        // Looks up price details for the purchase and sends it with its signature to the server.
        // Runs on the executor, since it queries inventory directly.
        try {
            // The store's order id, or "default order" if empty, is sent as the order id
            // argument and stored in order.currency.
            String currency = TextUtils.isEmpty(task.orderId) ? "default order" :
                    task.orderId;
            String sku = payload;
            String skuType = order.itemType;
            String prize0 = "";
            PayTaskRegistry sechduleTaskRegistry;
            PayHandler skuDetail = null;
            ArrayList<String> moreSkus = new ArrayList<>();
            moreSkus.add(sku);
            try {
                // Uses the shared helper. Any runtime failure here is handled by the outer catch.
                sechduleTaskRegistry = PayService.service.queryInventory(true, skuType, moreSkus);
                if (sechduleTaskRegistry.purchases.containsKey(sku)
                        && sechduleTaskRegistry.skuDetails.get(sku)
                        != null) {
                    skuDetail =
                            sechduleTaskRegistry.skuDetails.get(sku);

                }
            } catch (PayException e) {
                e.printStackTrace();
            }
            // When details are missing, the price stays empty and the order's time, remark and
            // currency keep their values.
            if (skuDetail != null) {

                prize0 = skuDetail.price;
                order.createTime = skuDetail.createTime;
                order.extraData = skuDetail.remark;
                order.currency = currency;
            }
            Logger.debug("(" + payload + ")'s prize is "
                    + prize0);
            String token = order.token;
            // The result arrives in VerifyCallback, which keeps this task for a later retry or
            // consumption.
            PayApi.submitOrder(token, currency, userId, payload,
                    null,
                    sign, prize0, order, new VerifyCallback(this));
        } catch (Exception e) {
            Logger.error(e.getMessage());
            PayLoading.dismiss();
            // on a timeout the user may retry the verification
            if (e.getMessage() != null && e.getMessage().contains("timeout")) {
                PayService.showRetryDialog(task, order, new BillingResult(-1,
                                "JSON_EXCEPTION",
                                e.getMessage()), needRetry,
                        callback);

            }
        }
    }
}
