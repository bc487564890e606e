package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphRequest: an HTTP call to baseUrl + "/" + path with the
 * parameters and the access token (GET as query, POST as form). There is no Graph host until
 * baseUrl is set, so every request fails by default.
 */
public class GraphRequest {
    public static String baseUrl;
    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String path;
    private Bundle parameters;
    private final HttpMethod method;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String path, Bundle parameters, HttpMethod method) {
        this(accessToken, path, parameters, method, null);
    }

    public GraphRequest(AccessToken accessToken, String path, Bundle parameters, HttpMethod method, Callback callback) {
        this.accessToken = accessToken;
        this.path = path;
        this.parameters = parameters;
        this.method = method;
        this.callback = callback;
    }

    /** The "me" request; the callback gets the answer's JSON object. */
    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, null, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    /**
     * The "me/friends" request; the callback gets the answer's "data" array (null when the
     * request failed).
     */
    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", null, null, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    JSONObject result = response.getJSONObject();
                    callback.onCompleted(result == null ? null : result.optJSONArray("data"), response);
                }
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Blocking: runs the request, calls the callback and returns the response. */
    public GraphResponse executeAndWait() {
        GraphResponse response = call();
        if (callback != null) {
            callback.onCompleted(response);
        }
        return response;
    }

    /** Runs the request on a background thread and calls the callback on the main thread. */
    public void executeAsync() {
        new Thread() {
            @Override
            public void run() {
                final GraphResponse response = call();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onCompleted(response);
                        }
                    }
                });
            }
        }.start();
    }

    private GraphResponse call() {
        GraphResponse response = new GraphResponse();
        try {
            // A null baseUrl makes every request fail with a FacebookException before any network
            // call. The Facebook SDK sends to its own Graph host by default.
            if (baseUrl == null) {
                throw new IOException("no Graph host");
            }
            Bundle params = parameters == null ? new Bundle() : new Bundle(parameters);
            if (accessToken != null) {
                params.putString("access_token", accessToken.getToken());
            }
            // No Graph API version goes into the path, and the SDK's fixed parameters such as
            // format=json and sdk=android are not added, unlike the Facebook SDK.
            HttpUrl.Builder url = HttpUrl.get(baseUrl + "/" + path).newBuilder();
            // POST parameters go as a URL-encoded form, where the Facebook SDK sends multipart
            // form data.
            FormBody.Builder form = new FormBody.Builder();
            for (String key : params.keySet()) {
                if (method == HttpMethod.POST) {
                    form.add(key, params.getString(key));
                } else {
                    url.addQueryParameter(key, params.getString(key));
                }
            }
            Request.Builder request = new Request.Builder().url(url.build());
            if (method == HttpMethod.POST) {
                request.post(form.build());
            }
            try (Response http = CLIENT.newCall(request.build()).execute()) {
                JSONObject json = new JSONObject(http.body().string());
                if (!http.isSuccessful() || json.has("error")) {
                    throw new IOException("HTTP " + http.code() + " " + json.opt("error"));
                }
                response.jsonObject = json;
            }
        } catch (Exception e) {
            response.error = new FacebookException(e.toString());
        }
        return response;
    }
}
