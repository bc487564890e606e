/*
 * Lazily creates one shared instance under a lock; the current order is static and separate from
 * that instance, so clearing instance leaves it set.
 */
package sdk.base.pay.manager;

import pay.order.Order;
import pay.service.callback.PayStatusCallback;

/**
 * Holds the third-party (web) payment in progress: its order and the listener of its result.
 */
public class PayManager {
    public static PayManager instance;
    public static Order currentOrder;
    public PayStatusCallback callback;

    public static synchronized PayManager getInstance() {
        if (instance == null) {
            instance = new PayManager();
        }
        return instance;
    }
}
