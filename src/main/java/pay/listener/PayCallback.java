/*
 * Receives the outcome of a payment order: success, or failure together with its billing result.
 */
package pay.listener;

import pay.order.Order;
import pay.service.task.BillingResult;

public interface PayCallback {
    public void onSuccess(Order order);

    public void onFailure(Order order, BillingResult billingResult);
}
