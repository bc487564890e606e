/*
 * Sends signed POST requests to the payment server for purchase verification and preorder
 * creation. Each builds a JSON body around device info, then goes through newRequest for the
 * shared crypto header, key, client id, timestamp and signature. The static initializer picks
 * baseUrl once at class load, from the payapi enabled flag and the loaded PayConfig. Both request
 * methods return the server's HttpResult, or null when building or executing the request throws.
 */
package pay.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import base.net.common.HttpMethod;
import com.sdk.common.Logger;
import base.net.common.http.request.RequestBuilder;
import base.net.common.result.HttpResult;
import pay.helper.ArrayUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import payapi.core.PayConfig;
import payapi.core.PayException;
import payapi.core.ProductType;

public class PayApi {

    public static String baseUrl = "";
    public static Handler mainHandler;

    static {
        // Runs at class load; if PayConfig is not loaded yet, the client id branch cannot match,
        // and calling initBaseUrl later chooses again.
        initBaseUrl(payapi.core.PayApi.enabled);
        mainHandler = new Handler(Looper.getMainLooper());
    }


    public static HttpResult verifyPurchase(String accountId, String authToken, String orderId, String packageName, String productType, String productId,
                                         List<String> cancelledProductIds, String token, String price, String tranId) {
        if (TextUtils.isEmpty(packageName) ||
                TextUtils.isEmpty(productId) ||
                TextUtils.isEmpty(token)) {
            //商品id不存在，抛出一个异常
            PayException.illegalArgument("orderId or packageName or productId or token can not be null");
        }
        try {
            JSONObject deviceJo = ArrayUtils.getDeviceInfo();
            JSONObject requestJo =new JSONObject();
            requestJo.put("device", deviceJo);
            requestJo.put("tran_id", tranId);
            requestJo.put("order_id", orderId);
            requestJo.put("package_name", packageName);
            requestJo.put("token", token);
            requestJo.put("price", price);


            // A null or empty list leaves the cancellation key out of the body entirely.
            if (cancelledProductIds != null && cancelledProductIds.size() > 0) {
                JSONArray array = new JSONArray();
                for (String item : cancelledProductIds) {
                    array.put(item);
                }
                requestJo.put("cancellation_product_ids", array);
            }

            // Any productType other than exactly "inapp", including null, goes to the subscription
            // endpoint.
            String path = "inapp".equals(productType)  ? "/api/v2/google/verification/product" : "/api/v2/google/verification/subscription";
            // newRequest throws when PayConfig is not loaded; the catch below turns that into a
            // null result.
            RequestBuilder request = newRequest();
            request.setBaseUrl(baseUrl);
            request.path = path;
            request.headers.put("Content-Type", "application/json");
            request.body = requestJo.toString();

            // Auth headers are optional and added only when non-empty.
            if (!TextUtils.isEmpty(authToken)) {
                request.headers.put("X-Auth-Token", authToken);
            }
            if (!TextUtils.isEmpty(accountId)) {
                request.headers.put("X-Account-Id", accountId);
            }

            return request.build().execute();

        } catch (JSONException e) {
            Logger.error("Http.java PayVerify", e.toString());
        } catch (Exception e) {
            Logger.error("Http.java PayVerify", e.toString());
        }
        return null;
    }

    /**
     * Sets POST, the crypto header and cryptoKey from configValues[3], adds client_id and a
     * millisecond timestamp, and only then signs into X-Signature with configValues[2]. Throws
     * IllegalArgumentException when PayConfig is not loaded.
     */
    public static RequestBuilder newRequest() {
        RequestBuilder request = new RequestBuilder();
        request.method = HttpMethod.POST;
        request.headers.put("X-Crypto", "des");
        // Checked before configValues is read.
        if (!PayConfig.loaded) {
            throw new IllegalArgumentException("the context have not init");
        }
        request.cryptoKey = PayConfig.configValues[3];
        String clientId = PayConfig.getClientId();
        request.params.put("client_id", clientId);
        String time = String.valueOf(System.currentTimeMillis());
        request.params.put("timestamp", time);
        if (!PayConfig.loaded) {
            throw new IllegalArgumentException("the context have not init");
        }
        request.sign(true, "X-Signature", PayConfig.configValues[2]);
        return request;
    }


    /**
     * Follows the same steps as verifyPurchase; currency code and attach info are added only when
     * given, and tranPurpose must be non-null for getType.
     */
    public static HttpResult createPreorder(String accountId, String authToken, ProductType tranPurpose, long amount,
                                              String productId, String body, String detail, String currencyCode, JSONObject attachJo) {
        try {
                JSONObject deviceJo = ArrayUtils.getDeviceInfo();
                JSONObject requestJo = new JSONObject();
                requestJo.put("device", deviceJo);
                requestJo.put("tran_purpose", tranPurpose.getType());
                requestJo.put("amount", amount);
                requestJo.put("product_id", productId);
                requestJo.put("body", body);
                requestJo.put("detail", detail);
                if (!TextUtils.isEmpty(currencyCode)) {
                    requestJo.put("currency_code", currencyCode);
                }

                if (attachJo != null) {
                    requestJo.put("attach_info", attachJo);
                }

                RequestBuilder request = newRequest();
                request.setBaseUrl(baseUrl);
                request.path = "/api/v2/google/preorder";
                request.headers.put("Content-Type", "application/json");
                request.body = requestJo.toString();

                if (!TextUtils.isEmpty(authToken)) {
                    request.headers.put("X-Auth-Token", authToken);
                }
                if (!TextUtils.isEmpty(accountId)) {
                    request.headers.put("X-Account-Id", accountId);
                }

                return request.build().execute();

        } catch (JSONException e) {
            Logger.error("Http.java PayVerify", e.toString());
        } catch (Exception e) {
            Logger.error("Http.java PayVerify", e.toString());
        }
        return null;
    }

    /**
     * init base url
     */
    public static void initBaseUrl(boolean enabled) {
        // The enabled flag wins; otherwise one specific client id, which can only be read once
        // PayConfig is loaded, selects the second encoded host; anything else uses the fixed
        // default.
        if (enabled) {
            baseUrl = Base64Decoder.decodeBase64("aHR0cHM6Ly9wYXlnYXRld2F5LnN0YWdlLmdvbW8uY29t");
        } else if (PayConfig.loaded && "glive".equals(PayConfig.getClientId())) {
            baseUrl = Base64Decoder.decodeBase64("aHR0cHM6Ly9wYXkuZ2xpdmUubGl2ZQ==");
        } else {
            baseUrl = "https://pay.example";
        }
    }


}
