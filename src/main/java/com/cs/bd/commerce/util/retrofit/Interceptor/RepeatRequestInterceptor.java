package com.cs.bd.commerce.util.retrofit.Interceptor;

import i.b0;
import i.d0;
import i.h0.f.f_2;
import i.u;

import java.io.IOException;

public class RepeatRequestInterceptor implements u {

    @Override
    public d0 intercept(u.a chain) throws IOException {
        b0 request = ((f_2) chain).f;
        // The key is read before the header is dropped, so it still names the request after the
        // builder step.
        String key = request.c_4.a("repeat_request_key");
        b0.a builder = new b0.a(request);
        builder.c_4.f("repeat_request_key");
        b0 newRequest = builder.a();

        f_2 realChain = (f_2) chain;
        d0 response = realChain.b(newRequest, realChain.b, realChain.c_4, realChain.d);
        // Runs only when the call returns; a thrown exception skips the record.
        RepeatRequestCtrl.getInstance().recordSuccess(key);
        return response;
    }
}
