/*
 * Builds requests for the account server and runs them on the calling thread through RequestCall;
 * getString turns any failure into "", while getFriendsOpenid returns the raw response.
 */
package com.zaltanex.gamesdk.http;

import com.zaltanex.gamesdk.PrintLog;

import net.http.client.call.RequestCall;
import net.http.client.request.Request;
import net.http.client.response.Response;

import org.json.JSONObject;

import java.io.IOException;

/**
 * Requests to the game account server at HOST.
 */
public class HttpUtil {
    public static String HOST = "http://account.game.example";

    /**
     * Only the method changes; Request.Builder.build still puts params into the query string, so
     * the body stays empty unless content is set.
     */
    public static Request.Builder post() {
        Request.Builder builder = new Request.Builder();
        builder.method = "POST";
        return builder;
    }

    /**
     * Asks for the open ids of the comma-separated Facebook ids; null when the server can't be reached.
     */
    public static Response getFriendsOpenid(String ids) {
        Request.Builder builder = post().url(HOST);
        builder.urlExtension = "/friends/openid";
        builder.params.put("ids", ids);
        try {
            // Any HTTP status comes back as a Response, including error statuses; only an
            // IOException gives null.
            return new RequestCall(builder.build(), null).execute();
        } catch (IOException e) {
            PrintLog.e("http", e.toString());
            return null;
        }
    }

    /**
     * Runs the request at once and returns the key of its JSON answer, "" on any failure.
     */
    public static String getString(Request.Builder builder, String key) {
        try {
            Response response = new RequestCall(builder.build(), null).execute();
            // A non-2xx status gives "" here, an unparseable body gives "" in the catch, and
            // optString also gives "" for a missing key.
            return response.isSuccessful() ? new JSONObject(response.body).optString(key) : "";
        } catch (Exception e) {
            PrintLog.e("http", e.toString());
            return "";
        }
    }
}
