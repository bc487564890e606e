/*
 * Implements HttpExecutor by sending GET requests through one shared OkHttpClient. execute joins
 * the server URL with the request path and enqueues the call. It then reports the status and body,
 * or nulls on any failure, through the callback on OkHttp's worker thread.
 */
package app.impl;

import java.io.IOException;

import app.net.request.HttpExecutor;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends a request's GET to the server asynchronously; no answer (or a bad URL) is reported as
 * onFinish(null, null).
 */
public class HttpClient implements HttpExecutor {

    /**
     * Static, so every instance shares one client and its connection pool.
     */
    public static OkHttpClient okHttpClient = new OkHttpClient();

    public final String serverUrl, apiKey, apiSecret;

    public HttpClient(String serverUrl, String apiKey, String apiSecret) {
        this.serverUrl = serverUrl;
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
    }

    public void execute(String url, final HttpExecutor.Callback callback) {
        Request request;
        try {
            // Request.Builder.url throws IllegalArgumentException for a malformed URL; that case
            // calls back at once, on the caller's thread.
            request = new Request.Builder().url(serverUrl + url).build();
        } catch (IllegalArgumentException e) {
            callback.onFinish(null, null);
            return;
        }
        okHttpClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFinish(null, null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The whole body is read as a string and passed on with any status, error
                    // codes included.
                    callback.onFinish(response.code(), response.body().string());
                } finally {
                    // Closing in finally releases the connection even when the callback throws.
                    response.close();
                }
            }
        });
    }
}
