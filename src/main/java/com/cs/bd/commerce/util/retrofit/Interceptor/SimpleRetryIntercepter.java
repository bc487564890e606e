/*
 * Sends the request and, while the response is not successful (status outside 200–299), sends the
 * same request again, up to mMaxReatryCount extra times.
 */
package com.cs.bd.commerce.util.retrofit.Interceptor;

import com.cs.bd.commerce.util.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class SimpleRetryIntercepter implements Interceptor {

    public int mMaxReatryCount;

    public SimpleRetryIntercepter(int maxRetryCount) {
        mMaxReatryCount = maxRetryCount;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        LogUtils.i(RetryAfterNetOkInterceptor.TAG, "RetryAfterNetOkInterceptor#intercept() enter");

        Request request = chain.request();
        int count = 0;

        Response response = chain.proceed(request);

        // count++ is tested only after the success check, so with a limit of 2 a request is sent
        // at most 3 times; an exception from proceed ends the loop.
        while (!response.isSuccessful() && count++ < mMaxReatryCount) {
            // The failed response must be closed before its connection can carry the retry.
            response.close();
            response = chain.proceed(request);
        }

        return response;
    }
}
