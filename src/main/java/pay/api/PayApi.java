/*
 * Verifies a store purchase with the pay server and maps the answer onto PayCallback. No response
 * becomes a network failure, an error_result whose error_code is SUCCESS becomes success, and
 * anything else becomes a failure carrying the server's code and message.
 */
package pay.api;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import base.net.common.result.HttpResult;
import pay.order.Order;
import pay.service.callback.PayCallback;
import pay.service.task.BillingResult;

public class PayApi {

    /**
     * Sends a store purchase to the pay server for verification, on the calling thread, and
     * reports the server's verdict to the callback. The signature has no slot in the request.
     */
    public static void submitOrder(String authToken, String orderId, String purchaseToken, String productId,
                                   List<String> cancelledProductIds, String signature, String price,
                                   Order order, PayCallback callback) {
        // Fully qualified names are needed because this class shares the simple name PayApi with
        // the other two classes.
        HttpResult response = pay.util.PayApi.verifyPurchase(order.accountId, authToken, orderId,
                payapi.core.PayApi.getContext().getPackageName(), order.itemType, productId,
                cancelledProductIds, purchaseToken, price, order.orderId);
        if (response == null) {
            callback.onFailure(order, new BillingResult(-2, "NETWORK_ERROR", "can't connect to server"));
            return;
        }
        try {
            // A body that is not JSON, or one that lacks error_result, throws JSONException and
            // ends in the code -1 failure below.
            JSONObject error = new JSONObject(response.body).getJSONObject("error_result");
            String errorCode = error.optString("error_code");
            if ("SUCCESS".equals(errorCode)) {
                callback.onSuccess(order);
            } else {
                callback.onFailure(order, new BillingResult(response.code, errorCode, error.optString("error_msg")));
            }
        } catch (JSONException e) {
            callback.onFailure(order, new BillingResult(-1, "JSON_EXCEPTION", e.getMessage()));
        }
    }
}
