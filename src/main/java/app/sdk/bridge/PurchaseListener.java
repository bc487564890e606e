/*
 * Turns the pay SDK's callbacks for one product into one answer to the game, and clears
 * AppSession's purchasing flag. Only the one-argument onSuccess, and onPaySuccess which calls it,
 * store an ad-removal flag and report paid; every other callback reports not paid. The inner tasks
 * wrap these outcomes as Runnables that can be posted, e.g. to AppSession's main-thread handler.
 */
package app.sdk.bridge;

import com.welbelio.quizdom.trivia.quiz.unityevent.UnityEventHandler;

import pay.order.Order;
import pay.service.callback.PayStatusCallback;
import pay.service.task.BillingResult;

/**
 * Tells the game how a purchase it started ended: "<productId>:1" when paid, "<productId>:0"
 * otherwise. A paid in-app product turns ads off ("remove_ad"), a paid subscription for the month
 * ("key_month_remove_ad").
 */
public class PurchaseListener implements PayStatusCallback {
    public final AppSession state;
    public final String productId;

    public PurchaseListener(AppSession state, String productId) {
        this.state = state;
        this.productId = productId;
    }

    public void onSuccess(Order order) {
        // Any itemType other than "subs", null included, counts as an in-app product.
        String key = "subs".equals(order.itemType) ? "key_month_remove_ad" : "remove_ad";
        // The flag is written before the game hears the answer, so a read made after the answer
        // already sees it.
        PrefsHelper.getInstance().prefs.edit().putBoolean(key, true).apply();
        finish(true);
    }

    public void onPaySuccess(Order order) {
        onSuccess(order);
    }

    /**
     * Every caller uses this for a flow that ended without a purchase; result says why.
     */
    public void onSuccess(Order order, BillingResult result) {
        finish(false);
    }

    public void onFailure(Order order, BillingResult result) {
        finish(false);
    }

    public void onFailure(Order order) {
        finish(false);
    }

    public void finish(boolean paid) {
        // The flag is cleared before the answer goes out; e.g. product "gems" paid sends "gems:1",
        // and not paid sends "gems:0".
        state.purchasing = false;
        UnityEventHandler.sendResponseToUnity(productId + (paid ? ":1" : ":0"));
    }

    public class PurchaseSuccessTask implements Runnable {
        public final Order order;

        public PurchaseSuccessTask(Order order) {
            this.order = order;
        }

        @Override
        public void run() {
            onSuccess(order);
        }
    }

    public class PurchaseFailureTask implements Runnable {
        public final BillingResult result;

        public PurchaseFailureTask(BillingResult result) {
            this.result = result;
        }

        @Override
        public void run() {
            // Passes a null order; onFailure ignores both of its arguments.
            onFailure(null, result);
        }
    }
}
