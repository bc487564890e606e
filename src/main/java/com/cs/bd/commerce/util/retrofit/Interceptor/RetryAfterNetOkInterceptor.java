/*
 * Removes the retry_after_net_ok_key header before sending and reports the outcome under that key
 * to the RetryAfterNetOkCtrl singleton. A thrown error counts as a failure and is rethrown; any
 * returned response counts as a success.
 */
package com.cs.bd.commerce.util.retrofit.Interceptor;

import android.content.Context;

import com.cs.bd.commerce.util.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class RetryAfterNetOkInterceptor implements Interceptor {

    public static final String TAG = "chttp";

    public Context mContext;

    public RetryAfterNetOkInterceptor(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        LogUtils.i(TAG, "RetryAfterNetOkInterceptor#intercept() enter");

        Request request = chain.request();
        String key = request.header(RetryAfterNetOkCtrl.RETRY_AFTER_NET_OK_KEY);
        Request.Builder builder = request.newBuilder();
        builder.removeHeader(RetryAfterNetOkCtrl.RETRY_AFTER_NET_OK_KEY);
        Request newRequest = builder.build();

        Response response;
        try {
            response = chain.proceed(newRequest);
        } catch (Throwable t) {
            RetryAfterNetOkCtrl.getInstance(mContext).recordResult(key, false);
            throw t;
        }

        // A response with an error status code still counts as a success here, so only calls that
        // throw are queued for retry.
        RetryAfterNetOkCtrl.getInstance(mContext).recordResult(key, true);
        return response;
    }
}
