package com.cs.bd.commerce.util.retrofit.Interceptor;

import com.cs.bd.commerce.util.LogUtils;

import i.b0;
import i.c0;
import i.d0;
import i.h0.f.f_2;
import i.u;
import i.w;

import j.g_2;
import j.n;
import j.s;

import java.io.IOException;

/**
 * Sends request bodies gzip-encoded, unless the request has no body or already declares a
 * Content-Encoding.
 */
public final class GzipRequestInterceptor implements u {

    private c0 gzip(final c0 body) {
        return new c0() {
            @Override
            public w contentType() {
                return body.contentType();
            }

            @Override
            public long contentLength() {
                // We don't know the compressed length in advance!
                return -1;
            }

            // The body is written through the wrappers, and the outer sink is closed only after
            // the whole body has gone through them.
            @Override
            public void writeTo(g_2 sink) throws IOException {
                n gzipSink = new n(sink);
                s bufferedSink = new s(gzipSink);

                body.writeTo(bufferedSink);
                bufferedSink.close();
            }
        };
    }

    @Override
    public d0 intercept(u.a chain) throws IOException {
        LogUtils.i("chttp", "GzipRequestInterceptor#intercept() enter");
        b0 originalRequest = ((f_2) chain).f;
        // Requests with no body pass through unchanged. Requests that already name an encoding
        // also pass through, so a body is never encoded twice.
        if (originalRequest.d == null || originalRequest.c_4.a("Content-Encoding") != null) {
            f_2 realChain = (f_2) chain;
            return realChain.b(originalRequest, realChain.b, realChain.c_4, realChain.d);
        }

        b0.a builder = new b0.a(originalRequest);
        builder.b("Content-Encoding", "gzip");
        // The method is kept while the body is swapped. The wrapper reports the original content
        // type.
        builder.d(originalRequest.b, gzip(originalRequest.d));

        b0 newRequest = builder.a();
        f_2 realChain = (f_2) chain;
        return realChain.b(newRequest, realChain.b, realChain.c_4, realChain.d);
    }
}
