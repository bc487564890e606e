/*
 * Parses the purchase JSON once in the constructor and keeps the raw string and signature next to
 * the fields read from it. Missing keys give empty strings or false through optString and
 * optBoolean; only input that is not a JSON object throws JSONException.
 */
package pay.service.task;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it: the signed JSON, its signature and the fields read from it.
 */
public class PayTask {
    public String itemType;
    public String originalJson;
    public String orderId;
    public String productId;
    public String payload;
    public String userId;
    public String sign;
    public boolean autoRenew;

    public PayTask(String itemType, String json, String sig) throws JSONException {
        this.itemType = itemType;
        originalJson = json;
        JSONObject o = new JSONObject(json);
        orderId = o.optString("orderId");
        productId = o.optString("productId");
        payload = o.optString("developerPayload");
        // userId holds the purchase token.
        userId = o.optString("purchaseToken");
        autoRenew = o.optBoolean("autoRenewing");
        sign = sig;
    }
}
