/*
 * Removes the repeat_request_key header before sending and, once proceed returns a response,
 * reports that key as a success to RepeatRequestCtrl; if proceed throws, nothing is recorded. When
 * the header is absent, the key is null and is still passed on.
 */
package com.cs.bd.commerce.util.retrofit.Interceptor;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RepeatRequestInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String key = request.header("repeat_request_key");
        Request.Builder builder = request.newBuilder();
        builder.removeHeader("repeat_request_key");
        Request newRequest = builder.build();

        Response response = chain.proceed(newRequest);
        RepeatRequestCtrl.getInstance().recordSuccess(key);
        return response;
    }
}
