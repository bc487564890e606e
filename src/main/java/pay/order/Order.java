/*
 * Holds the data of one purchase order and converts it to and from a JSON string. toJson writes
 * nine fields and stores orderId under "customerOrderId". Currency, createTime, extraData,
 * extraJson and paymentInfo are not serialized. fromJson reads the same keys back and ignores
 * malformed input.
 */
package pay.order;

import org.json.JSONException;
import org.json.JSONObject;

public class Order {
    public String currency ;
    public String productId ;
    public long amount ;
    /**
     * Default item type for consumable products.
     */
    public String itemType = "inapp";   //消耗性产品填inapp
    public String body = "";
    public String detail = "";
    public String orderId ;
    public String token = "";
    public String accountId ;
    public long createTime ;
    public String extraData ;
    public JSONObject extraJson ;
    public String useLocalCurrency ;//本地货币
    public PaymentInfo paymentInfo ;

    /**
     * Leaves orderId, currency, accountId and the remaining fields at their defaults.
     */
    public Order(String token, String productId, long amount, String body){
        this.productId = productId;
        this.amount = amount;
        this.body = body;
        this.token = token;
    }

    public Order(){

    }

    public static String toJson(Order order){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("customerOrderId", order.orderId);
            jsonObject.put("productId", order.productId);
            jsonObject.put("amount", order.amount);
            jsonObject.put("body", order.body);
            jsonObject.put("detail", order.detail);
            jsonObject.put("useLocalCurrency", order.useLocalCurrency);
            jsonObject.put("token", order.token);
            jsonObject.put("itemType", order.itemType);
            jsonObject.put("accountId", order.accountId);
        }catch (JSONException e){}
        return jsonObject.toString();
    }

    public static Order fromJson(String orderJson){
        Order order =new Order();
        try {
            JSONObject jsonObject = new JSONObject(orderJson);
            // optString yields "" for a missing key, so a JSON without "itemType" sets itemType to
            // "" rather than keeping the "inapp" default.
            order.orderId = jsonObject.optString("customerOrderId");
            order.productId = jsonObject.optString("productId");
            order.amount = jsonObject.optLong("amount");
            order.body = jsonObject.optString("body");
            order.detail = jsonObject.optString("detail");
            order.useLocalCurrency = jsonObject.optString("useLocalCurrency");
            order.token = jsonObject.optString("token");
            order.itemType = jsonObject.optString("itemType");
            order.accountId = jsonObject.optString("accountId");

        }catch (JSONException e){}
        return order;
    }



}
