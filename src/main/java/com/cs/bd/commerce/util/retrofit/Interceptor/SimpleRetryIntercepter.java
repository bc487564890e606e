package com.cs.bd.commerce.util.retrofit.Interceptor;

import com.cs.bd.commerce.util.LogUtils;

import i.b0;
import i.d0;
import i.h0.f.f_2;
import i.u;

import java.io.IOException;

public class SimpleRetryIntercepter implements u {

    public int mMaxReatryCount;

    public SimpleRetryIntercepter(int maxRetryCount) {
        mMaxReatryCount = maxRetryCount;
    }

    @Override
    public d0 intercept(u.a chain) throws IOException {
        LogUtils.i(RetryAfterNetOkInterceptor.TAG, "RetryAfterNetOkInterceptor#intercept() enter");

        b0 request = ((f_2) chain).f;
        int count = 0;

        f_2 realChain = (f_2) chain;
        d0 response = realChain.a(request);

        // Retries only while the response fails the check, up to mMaxReatryCount extra attempts.
        // With 2, that is at most 3 attempts; with 0, only one.
        while (!response.t() && count++ < mMaxReatryCount) {
            // The failed response must be closed before its connection can carry the retry.
            response.close();
            response = realChain.a(request);
        }

        return response;
    }
}
