/*
 * Runs after the consume that VerifyCallback starts for DUPLICATE_TRAN_ORDER. It deletes the
 * "incomplete_info_" + productId entry that VerifyCallback saved, whatever the consume result was.
 * The VerifyCallback argument is not kept.
 */
package app.pay.service;

import static app.pay.service.PayService.context;

import android.content.Context;
import android.content.SharedPreferences;

import pay.order.Order;
import pay.service.task.BillingResult;
import pay.service.task.IabHelper;
import pay.service.task.PayTask;

public class RemoveIncompleteCallback implements IabHelper.ConsumeCallback {

    public final Order order;

    public RemoveIncompleteCallback(VerifyCallback callback,
                                    Order order) {
        this.order = order;
    }

    @Override
    public void onConsumeFinished(PayTask task, BillingResult result) {

        SharedPreferences shared = context.getSharedPreferences("incomplete", Context
                .MODE_PRIVATE);
        SharedPreferences.Editor edit = shared.edit();
        edit.apply();
        edit.
                remove("incomplete_info_" + order.productId)
                .apply();
    }
}
