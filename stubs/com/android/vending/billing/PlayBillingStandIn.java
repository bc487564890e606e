package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Google Play billing service, in memory. It answers unpaid: it owns nothing and
 * knows no product until a test's own call adds one (addPurchase, addSkuDetails). Billing is
 * supported for "inapp" and "subs". getBuyIntent hands out a pending intent; the purchase result
 * is whatever the caller then delivers. consumePurchase removes an owned purchase (0), else 8.
 */
public class PlayBillingStandIn extends IInAppBillingService.Stub {
    public final Context context;
    public final Map<String, ArrayList<String[]>> purchases = new HashMap<>();
    public final Map<String, ArrayList<String>> skuDetails = new HashMap<>();

    public PlayBillingStandIn(Context context) {
        this.context = context;
    }

    public synchronized void addPurchase(String type, String json, String signature) {
        list(purchases, type).add(new String[]{json, signature});
    }

    public synchronized void addSkuDetails(String type, String json) {
        list(skuDetails, type).add(json);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return "inapp".equals(type) || "subs".equals(type) ? 0 : 3;
    }

    /**
     * Only products added through addSkuDetails are found, and the store is never asked.
     */
    @Override
    public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> wanted = skusBundle.getStringArrayList("ITEM_ID_LIST");
        ArrayList<String> details = new ArrayList<>();
        for (String json : list(skuDetails, type)) {
            if (wanted != null && wanted.contains(productId(json))) details.add(json);
        }
        Bundle bundle = response(0);
        bundle.putStringArrayList("DETAILS_LIST", details);
        return bundle;
    }

    /**
     * Always answers 0, even for a product already owned, where the Play service answers 7.
     */
    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Intent intent = new Intent("com.android.vending.billing.PURCHASE").setPackage(packageName)
                .putExtra("sku", sku).putExtra("type", type).putExtra("developerPayload", developerPayload);
        Bundle bundle = response(0);
        bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        return bundle;
    }

    /**
     * All purchases come back in one answer, and the continuation token is ignored. There is also
     * no INAPP_PURCHASE_ITEM_LIST, which the Play service returns alongside the data and signature
     * lists.
     */
    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        for (String[] purchase : list(purchases, type)) {
            data.add(purchase[0]);
            signatures.add(purchase[1]);
        }
        Bundle bundle = response(0);
        bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return bundle;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (ArrayList<String[]> owned : purchases.values()) {
            for (String[] purchase : owned) {
                if (purchaseToken != null && purchaseToken.equals(field(purchase[0], "purchaseToken"))) {
                    owned.remove(purchase);
                    return 0;
                }
            }
        }
        return 8;
    }

    public static <T> ArrayList<T> list(Map<String, ArrayList<T>> map, String type) {
        if (!map.containsKey(type)) map.put(type, new ArrayList<T>());
        return map.get(type);
    }

    public static Bundle response(int code) {
        Bundle bundle = new Bundle();
        bundle.putInt("RESPONSE_CODE", code);
        return bundle;
    }

    public static String productId(String json) {
        return field(json, "productId");
    }

    public static String field(String json, String name) {
        try {
            return new JSONObject(json).optString(name);
        } catch (JSONException e) {
            return "";
        }
    }
}
