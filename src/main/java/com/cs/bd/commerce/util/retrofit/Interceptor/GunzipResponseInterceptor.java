package com.cs.bd.commerce.util.retrofit.Interceptor;

import com.cs.bd.commerce.util.LogUtils;

import i.b0;
import i.d0;
import i.h0.f.f_2;
import i.u;

import java.io.IOException;

public class GunzipResponseInterceptor implements u {

    @Override
    public d0 intercept(u.a chain) throws IOException {
        LogUtils.i("chttp", "GunzipResponseInterceptor#intercept() enter");
        b0 request = ((f_2) chain).f;
        // The Accept-Encoding header is taken off the request before it is passed on; the incoming
        // request is left as it was.
        b0.a builder = new b0.a(request);
        builder.c_4.f("Accept-Encoding");
        b0 newRequest = builder.a();

        f_2 realChain = (f_2) chain;
        d0 response = realChain.b(newRequest, realChain.b, realChain.c_4, realChain.d);
        return response;
    }
}
