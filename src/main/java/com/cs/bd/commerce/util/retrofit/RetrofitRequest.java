package com.cs.bd.commerce.util.retrofit;

import android.content.Context;
import android.content.SharedPreferences;

import com.cs.bd.commerce.util.CustomAlarm;
import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.commerce.util.retrofit.Interceptor.LogInterceptor;
import com.cs.bd.commerce.util.retrofit.Interceptor.RepeatRequestCtrl;
import com.cs.bd.commerce.util.retrofit.Interceptor.RetryAfterNetOkCtrl;
import com.cs.bd.commerce.util.retrofit.cache.CustomCacheInterceptor;

import i.c0;
import i.d_2;
import i.e0;
import i.y;

import k.b_2;
import k.n;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * One request through the shared client, with optional keyed cache, repeat on a schedule and retry
 * after the network comes back. The callback gets the body as an e0.
 */
public class RetrofitRequest {

	public static final String REPEAT_REQUEST_KEY = "repeat_request_key";

	public enum Method {
		get, post
	}

	public enum RepeatType {
		cache_first_then_repeat
	}

	public static class RequestRepeat {

		public SharedPreferences mPreferences;

		public CustomAlarm mAlarm;

		public int mId;

		public long mDelay;

		public long mInterval;

		public String mKey;

		public RequestRepeat(SharedPreferences preferences, CustomAlarm alarm, int id, long delay, long interval, String key) {
			mPreferences = preferences;
			mAlarm = alarm;
			mId = id;
			mDelay = delay;
			mInterval = interval;
			mKey = key;
		}
	}

	public static class RequestCache {

		public CustomCacheInterceptor.CacheType mCacheType;

		public d_2 mCacheControl;

		public String mKey;

		public RequestCache(CustomCacheInterceptor.CacheType cacheType, d_2 cacheControl, String key) {
			mCacheType = cacheType;
			mCacheControl = cacheControl;
			mKey = key;
		}
	}

	public static class RequestRetryAfterNetOk {

		public String mKey;

		public int mMaxRetryCount;

		public RequestRetryAfterNetOk(String key, int maxRetryCount) {
			mKey = key;
			mMaxRetryCount = maxRetryCount;
		}
	}

	public String mUrl;

	public Method mMethod;

	public RequestRepeat mRequestRepeat;

	public RepeatType mRepeatType;

	public RequestCache mRequestCache;

	public RequestRetryAfterNetOk mRequestRetryAfterNetOk;

	public c0 mRequestBody;

	public k.d_2<e0> mCallback;

	public RetrofitRequest(String url, Method method) {
		mUrl = url;
		mMethod = method;
	}

	public RetrofitRequest setRequestRepeat(RequestRepeat requestRepeat) {
		mRequestRepeat = requestRepeat;
		return this;
	}

	public RetrofitRequest setRepeatType(RepeatType repeatType) {
		mRepeatType = repeatType;
		return this;
	}

	public RetrofitRequest setRequestCache(RequestCache requestCache) {
		mRequestCache = requestCache;
		return this;
	}

	public RetrofitRequest setRequestRetryAfterNetOk(RequestRetryAfterNetOk requestRetryAfterNetOk) {
		mRequestRetryAfterNetOk = requestRetryAfterNetOk;
		return this;
	}

	public RetrofitRequest setRequestBody(c0 requestBody) {
		mRequestBody = requestBody;
		return this;
	}

	public RetrofitRequest setCallback(k.d_2<e0> callback) {
		mCallback = callback;
		return this;
	}

	public void enqueue(final Context context) {
		y client = ClientProvider.getInstance(context).get();
		if (mRequestCache != null) {
			client = new y(new y.b_2(client).a(new CustomCacheInterceptor.Builder(context, mRequestCache.mCacheType)
					.setCacheControl(mRequestCache.mCacheControl).setCacheKey(mRequestCache.mKey).build()));
		}
		final OkHttpClient okHttpClient = client.raw;

		Request.Builder builder = new Request.Builder().url(mUrl)
				.method(mMethod.name().toUpperCase(), mRequestBody == null ? null : mRequestBody.toRaw());
		if (LogUtils.sShowLog) {
			builder.header(LogInterceptor.LOG_SWITCH_KEY, "true");
		}
		// The cache-only copy below is sent without the repeat and retry keys.
		final Request request = builder.build();
		if (mRequestRepeat != null) {
			builder.header(REPEAT_REQUEST_KEY, mRequestRepeat.mKey);
		}
		if (mRequestRetryAfterNetOk != null) {
			builder.header(RetryAfterNetOkCtrl.RETRY_AFTER_NET_OK_KEY, mRequestRetryAfterNetOk.mKey);
		}
		final Request keyedRequest = builder.build();

		final Runnable send = new Runnable() {
			@Override
			public void run() {
				new b_2<e0>(okHttpClient.newCall(keyedRequest), null).c(mCallback);
			}
		};
		Runnable task = mRequestRetryAfterNetOk == null ? send : new Runnable() {
			@Override
			public void run() {
				RetryAfterNetOkCtrl.getInstance(context).call(mRequestRetryAfterNetOk.mKey, mRequestRetryAfterNetOk.mMaxRetryCount, send);
			}
		};
		if (mRequestRepeat == null) {
			task.run();
			return;
		}
		if (mRepeatType == RepeatType.cache_first_then_repeat) {
			// Only a successful response that OkHttp's disk cache holds reaches the callback here.
			Request cacheOnly = request.newBuilder().cacheControl(CacheControl.FORCE_CACHE).build();
			new b_2<e0>(okHttpClient.newCall(cacheOnly), null).c(new k.d_2<e0>() {
				@Override
				public void onResponse(b_2<e0> call, n<e0> response) {
					if (response.a.t()) {
						mCallback.onResponse(call, response);
					}
				}

				@Override
				public void onFailure(b_2<e0> call, Throwable t) {
				}
			});
		}
		RepeatRequestCtrl.getInstance().callRepeat(mRequestRepeat.mPreferences, mRequestRepeat.mAlarm, mRequestRepeat.mId,
				mRequestRepeat.mDelay, mRequestRepeat.mInterval, mRequestRepeat.mKey, task);
	}
}
