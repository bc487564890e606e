/*
 * A Runnable, run off the main thread, that asks IabHelper for the inventory with the given detail
 * flag, item type and SKU list. It then calls helper.endAsyncOperation and hands the result and
 * the inventory to the listener on the handler's thread.
 */
package com.sdk.pay.service.task;

import android.os.Handler;

import java.util.List;

import pay.service.task.BillingResult;
import pay.service.task.IabHelper;
import pay.service.task.PayException;
import pay.service.task.PayTaskRegistry;

/**
 * Queries the store's inventory on the executor, ends the helper's async operation and posts the
 * result to the listener through the handler.
 */
public class QueryInventoryTask implements Runnable {
    public final IabHelper helper;
    public final boolean details;
    public final String itemType;
    public final List<String> skus;
    public final IabHelper.QueryInventoryListener listener;
    public final Handler handler;

    public QueryInventoryTask(IabHelper helper, boolean details, String itemType, List<String> skus,
                              IabHelper.QueryInventoryListener listener, Handler handler) {
        this.helper = helper;
        this.details = details;
        this.itemType = itemType;
        this.skus = skus;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void run() {
        // Starts as the success result and is replaced only when the query throws PayException.
        BillingResult result = new BillingResult(0, "Inventory refresh successful.");
        // Stays null when the query fails, so the listener then gets a null inventory together
        // with the failure result.
        PayTaskRegistry inventory = null;
        try {
            inventory = helper.queryInventory(details, itemType, skus);
        } catch (PayException e) {
            result = e.getResult();
        }
        helper.endAsyncOperation();
        // Copied into final locals because the anonymous Runnable can capture only final
        // variables.
        final BillingResult finalResult = result;
        final PayTaskRegistry finalInventory = inventory;
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(finalResult, finalInventory);
            }
        });
    }
}
