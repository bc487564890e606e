package com.cs.bd.commerce.util.retrofit;

import android.content.Context;

import com.cs.bd.commerce.util.retrofit.Interceptor.LogInterceptor;
import com.cs.bd.commerce.util.retrofit.Interceptor.RepeatRequestInterceptor;
import com.cs.bd.commerce.util.retrofit.Interceptor.RetryAfterNetOkInterceptor;

import i.y;

import java.io.File;

import okhttp3.Cache;

/**
 * The one shared HTTP client: a 10 MiB disk cache and the logging, repeat and retry-after-net-ok
 * interceptors.
 */
public class ClientProvider {

	public static ClientProvider sInstance;

	public Context mContext;

	public y mClient;

	public ClientProvider(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized ClientProvider getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ClientProvider(context);
		}
		return sInstance;
	}

	public synchronized y get() {
		if (mClient == null) {
			y.b_2 builder = new y.b_2();
			builder.raw.cache(new Cache(new File(mContext.getCacheDir(), "chttp"), 10 * 1024 * 1024));
			builder.a(LogInterceptor.getsInstance(mContext))
					.a(new RepeatRequestInterceptor())
					.a(new RetryAfterNetOkInterceptor(mContext));
			mClient = new y(builder);
		}
		return mClient;
	}
}
