/*
 * Removes the Accept-Encoding header from each outgoing request before passing it down the OkHttp
 * chain, and returns the response it gets back unchanged.
 */
package com.cs.bd.commerce.util.retrofit.Interceptor;

import com.cs.bd.commerce.util.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class GunzipResponseInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        LogUtils.i("chttp", "GunzipResponseInterceptor#intercept() enter");
        Request request = chain.request();
        Request.Builder builder = request.newBuilder();
        builder.removeHeader("Accept-Encoding");
        Request newRequest = builder.build();

        return chain.proceed(newRequest);
    }
}
