/*
 * A Runnable, run off the main thread, that consumes each purchase in turn through IabHelper and
 * collects one BillingResult per purchase in the same order. A PayException on one purchase is
 * recorded as that purchase's result, and the loop goes on with the next. It then calls
 * helper.endAsyncOperation and posts all results to the callback on the handler's thread.
 */
package com.sdk.pay.service.task;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import pay.service.task.BillingResult;
import pay.service.task.IabHelper;
import pay.service.task.PayException;
import pay.service.task.PayTask;

/**
 * Consumes each purchase on the executor, ends the helper's async operation and posts one result
 * per purchase to the callback through the handler.
 */
public class ConsumeTask implements Runnable {
    public final IabHelper helper;
    public final List<PayTask> purchases;
    public final IabHelper.ConsumeCallback callback;
    public final Handler handler;

    public ConsumeTask(IabHelper helper, List<PayTask> purchases, IabHelper.ConsumeCallback callback,
                       Handler handler, Object unused) {
        this.helper = helper;
        this.purchases = purchases;
        this.callback = callback;
        this.handler = handler;
    }

    @Override
    public void run() {
        final List<BillingResult> results = new ArrayList<>();
        for (PayTask purchase : purchases) {
            try {
                helper.consume(purchase);
                results.add(new BillingResult(0, "Successful consume of sku " + purchase.productId));
            } catch (PayException e) {
                results.add(e.getResult());
            }
        }
        // Called after every purchase has been tried and before the post, whatever the outcomes
        // were.
        helper.endAsyncOperation();
        handler.post(new Runnable() {
            @Override
            public void run() {
                // results.get(i) belongs to purchases.get(i) because both lists were filled in the
                // same loop, which relies on purchases not changing in between; a null callback
                // means nothing is delivered.
                for (int i = 0; callback != null && i < purchases.size(); i++) {
                    callback.onConsumeFinished(purchases.get(i), results.get(i));
                }
            }
        });
    }
}
