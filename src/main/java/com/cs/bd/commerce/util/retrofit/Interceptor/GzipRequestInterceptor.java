/*
 * Compresses outgoing request bodies with gzip as they are written. intercept passes on unchanged
 * any request that has no body or already names a Content-Encoding. For all other requests it sets
 * Content-Encoding to gzip and swaps the body for the wrapper built by gzip, keeping the method
 * and content type.
 */
package com.cs.bd.commerce.util.retrofit.Interceptor;

import com.cs.bd.commerce.util.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;
import okio.GzipSink;
import okio.Okio;

public final class GzipRequestInterceptor implements Interceptor {

    private RequestBody gzip(final RequestBody body) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                // We don't know the compressed length in advance!
                return -1;
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                GzipSink gzipSink = new GzipSink(sink);
                BufferedSink bufferedSink = Okio.buffer(gzipSink);

                body.writeTo(bufferedSink);
                // Closing the buffered sink flushes it and makes the GzipSink write the gzip
                // trailer; without this the compressed stream would be cut short.
                bufferedSink.close();
            }
        };
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        LogUtils.i("chttp", "GzipRequestInterceptor#intercept() enter");
        Request originalRequest = chain.request();
        // The Content-Encoding check also keeps a body from being compressed twice.
        if (originalRequest.body() == null || originalRequest.header("Content-Encoding") != null) {
            return chain.proceed(originalRequest);
        }

        Request.Builder builder = originalRequest.newBuilder();
        builder.header("Content-Encoding", "gzip");
        builder.method(originalRequest.method(), gzip(originalRequest.body()));

        Request newRequest = builder.build();
        return chain.proceed(newRequest);
    }
}
