/*
 * Builds and sends one HTTP request. build turns the sorted params into the URL, optionally
 * DES-encrypts the body and optionally signs it into a header. execute then writes that body and
 * reads the answer. build must run before execute, because execute uses the url and sentBody that
 * build fills. Each build starts again from body, so calling it twice encrypts and signs anew.
 */
package base.net.common.http.request;

import android.util.Base64;

import base.net.common.HttpMethod;
import base.net.common.result.HttpResult;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * One HTTP request to the pay server. With the header "X-Crypto: des" the body is sent DES
 * encrypted with cryptoKey (and Base64); with signing on, the named header carries
 * Base64(HmacSHA256(key, path?sortedParams + "\n" + sentBody)).
 */
public class RequestBuilder {
    public HttpMethod method = HttpMethod.POST;
    public Map<String, String> headers = new LinkedHashMap<>();
    /**
     * A TreeMap, so params come out sorted by key; e.g. {b=2, a=1} gives "a=1&b=2" in both the URL
     * and the signed text.
     */
    public Map<String, String> params = new TreeMap<>();
    public String baseUrl = "";
    public String path = "";
    public String body = "";
    /**
     * Only its first 8 UTF-8 bytes become the DES key; fewer than 8 throws.
     */
    public String cryptoKey;
    public boolean signed;
    public String signHeader;
    public String signKey;
    /**
     * Filled by build: the full address used by execute.
     */
    public String url;
    /**
     * Filled by build: the body as written, encrypted when DES is on.
     */
    public String sentBody;

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Only records the signing; the signature is made in build(), once path and body are set.
     */
    public void sign(boolean on, String header, String key) {
        signed = on;
        signHeader = header;
        signKey = key;
    }

    public RequestBuilder build() throws IOException, GeneralSecurityException {
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            // Keys and values are form-encoded, so a space becomes "+"; a null value is sent as
            // "null".
            query.append(query.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=').append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
        }
        // E.g. base "B", path "/pay" and params {a=1} give "B/pay?a=1"; with no params, no "?" is
        // added.
        url = baseUrl + path + (query.length() == 0 ? "" : "?" + query);
        // A null body is sent as an empty one.
        sentBody = body == null ? "" : body;
        // Matched case-insensitively, "des" or "DES"; any other X-Crypto value sends plain text.
        if (isDes(headers.get("X-Crypto"))) {
            // NO_WRAP keeps the Base64 on one line with no newlines.
            sentBody = Base64.encodeToString(des(Cipher.ENCRYPT_MODE, sentBody.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        }
        if (signed) {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signKey.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            // Signs the path and query without baseUrl, plus the body as sent; the "?" is kept
            // even with no params, e.g. "/pay?\n" for an empty query and body.
            byte[] signature = mac.doFinal((path + "?" + query + "\n" + sentBody).getBytes(StandardCharsets.UTF_8));
            // Replaces any header already under that name; signKey must be non-null when signing
            // is on.
            headers.put(signHeader, Base64.encodeToString(signature, Base64.NO_WRAP));
        }
        return this;
    }

    public HttpResult execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method.name());
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // The body is written on every call, even when it is empty.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(sentBody.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            // Statuses of 400 and up are read from the error stream, which may be null and then
            // gives an empty body.
            InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
            }
            return new HttpResult(code, bytes.toString("UTF-8"));
        } finally {
            // disconnect runs on every path, read and write errors included.
            connection.disconnect();
        }
    }

    public static boolean isDes(String crypto) {
        return "des".equalsIgnoreCase(crypto);
    }

    public byte[] des(int mode, byte[] data) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        // ECB with PKCS5 padding rounds the output up to the next multiple of 8 bytes, e.g. 5
        // bytes become 8 and 8 become 16.
        cipher.init(mode, new SecretKeySpec(cryptoKey.getBytes(StandardCharsets.UTF_8), 0, 8, "DES"));
        return cipher.doFinal(data);
    }
}
