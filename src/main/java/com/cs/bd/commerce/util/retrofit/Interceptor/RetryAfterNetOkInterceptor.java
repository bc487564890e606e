package com.cs.bd.commerce.util.retrofit.Interceptor;

import android.content.Context;

import com.cs.bd.commerce.util.LogUtils;

import i.b0;
import i.d0;
import i.h0.f.f_2;
import i.u;

import java.io.IOException;

public class RetryAfterNetOkInterceptor implements u {

    public static final String TAG = "chttp";

    public Context mContext;

    public RetryAfterNetOkInterceptor(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public d0 intercept(u.a chain) throws IOException {
        LogUtils.i(TAG, "RetryAfterNetOkInterceptor#intercept() enter");

        b0 request = ((f_2) chain).f;
        // Read before the header is dropped from the builder.
        String key = request.c_4.a(RetryAfterNetOkCtrl.RETRY_AFTER_NET_OK_KEY);
        b0.a builder = new b0.a(request);
        builder.c_4.f(RetryAfterNetOkCtrl.RETRY_AFTER_NET_OK_KEY);
        b0 newRequest = builder.a();

        d0 response;
        try {
            f_2 realChain = (f_2) chain;
            response = realChain.b(newRequest, realChain.b, realChain.c_4, realChain.d);
        } catch (Throwable t) {
            RetryAfterNetOkCtrl.getInstance(mContext).recordResult(key, false);
            throw t;
        }

        RetryAfterNetOkCtrl.getInstance(mContext).recordResult(key, true);
        return response;
    }
}
