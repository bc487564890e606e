/*
 * Builds the OkHttpClient on the first call to get() and returns that same instance afterwards, so
 * every caller shares one connection pool and one disk cache. get is synchronized, so two threads
 * cannot build two clients. Interceptors run in the order they were added: logging, then repeat,
 * then retry.
 */
package com.cs.bd.commerce.util.retrofit;

import android.content.Context;

import com.cs.bd.commerce.util.retrofit.Interceptor.LogInterceptor;
import com.cs.bd.commerce.util.retrofit.Interceptor.RepeatRequestInterceptor;
import com.cs.bd.commerce.util.retrofit.Interceptor.RetryAfterNetOkInterceptor;

import java.io.File;

import okhttp3.Cache;
import okhttp3.OkHttpClient;

/**
 * The one shared HTTP client: a 10 MiB disk cache and the logging, repeat and retry-after-net-ok
 * interceptors.
 */
public class ClientProvider {

	public static ClientProvider sInstance;

	public Context mContext;

	public OkHttpClient mClient;

	public ClientProvider(Context context) {
		mContext = context.getApplicationContext();
	}

	public static synchronized ClientProvider getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ClientProvider(context);
		}
		return sInstance;
	}

	public synchronized OkHttpClient get() {
		if (mClient == null) {
			// 10 * 1024 * 1024 = 10485760 bytes, the size cap of the cache directory chttp inside
			// the app's cache dir.
			mClient = new OkHttpClient.Builder()
					.cache(new Cache(new File(mContext.getCacheDir(), "chttp"), 10 * 1024 * 1024))
					.addInterceptor(LogInterceptor.getsInstance(mContext))
					.addInterceptor(new RepeatRequestInterceptor())
					.addInterceptor(new RetryAfterNetOkInterceptor(mContext))
					.build();
		}
		return mClient;
	}
}
