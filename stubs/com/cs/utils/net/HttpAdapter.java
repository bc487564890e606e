package com.cs.utils.net;

import android.content.Context;

import com.cs.utils.net.request.THttpRequest;

import org.apache.http.Header;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the vendor HTTP library's task queue, handing each request on to OkHttp on one
 * background thread: GET, or POST when the request has a body. A 2xx answer reaches onFinish with
 * the body bytes, another status onException with that response, an I/O failure onException(-1).
 */
public class HttpAdapter {
    private final OkHttpClient client = new OkHttpClient();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public HttpAdapter(Context context) {
    }

    public void addTask(final THttpRequest request) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                IConnectListener listener = request.getListener();
                listener.onStart(request);
                Request.Builder builder = new Request.Builder().url(request.getUrl().toString());
                for (Header header : request.getHeader()) {
                    builder.addHeader(header.getName(), header.getValue());
                }
                if (request.getPostData() != null) {
                    builder.post(RequestBody.create(null, request.getPostData()));
                }
                try (Response response = client.newCall(builder.build()).execute()) {
                    final byte[] body = response.body().bytes();
                    if (response.isSuccessful()) {
                        listener.onFinish(request, () -> body);
                    } else {
                        BasicHttpResponse httpResponse = new BasicHttpResponse(HttpVersion.HTTP_1_1, response.code(), response.message());
                        httpResponse.setEntity(new ByteArrayEntity(body));
                        listener.onException(request, httpResponse, response.code());
                    }
                } catch (IOException e) {
                    listener.onException(request, -1);
                }
            }
        });
    }
}
