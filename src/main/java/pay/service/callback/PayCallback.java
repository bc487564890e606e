/*
 * Reports an order's final outcome: success, or failure with a BillingResult.
 */
package pay.service.callback;

import pay.order.Order;
import pay.service.task.BillingResult;

public interface PayCallback {
 void onSuccess(Order order);

 void onFailure(Order order, BillingResult result);
}
