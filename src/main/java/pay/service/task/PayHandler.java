/*
 * Parses one product-detail JSON from the store into plain fields. Missing keys become "" through
 * optString, the description is stored as remark, and createTime is the parse moment in epoch
 * milliseconds. Text that is not a JSON object throws JSONException.
 */
package pay.service.task;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's details as the store reports them, with the time they were read.
 */
public class PayHandler {
    public String itemType;
    public String productId;
    public String price;
    public String remark;
    public long createTime;

    public PayHandler(String itemType, String json) throws JSONException {
        this.itemType = itemType;
        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        price = o.optString("price");
        remark = o.optString("description");
        createTime = System.currentTimeMillis();
    }
}
