/*
 * Describes one HTTP call through builder-style setters; enqueue then turns it into a Retrofit
 * call on the shared client. When a RequestCache is set, enqueue adds a cache interceptor for this
 * request only. When retry is set, it wraps the send in RetryAfterNetOkCtrl. It then either sends
 * once or hands the task to RepeatRequestCtrl for scheduled repeats. The repeat and retry keys
 * travel as request headers, so the client's interceptors can match a finished call to its
 * schedule. Only the url and the method are set in the constructor, and the same callback receives
 * every response of every repeat.
 */
package com.cs.bd.commerce.util.retrofit;

import android.content.Context;
import android.content.SharedPreferences;

import com.cs.bd.commerce.util.CustomAlarm;
import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.commerce.util.retrofit.Interceptor.LogInterceptor;
import com.cs.bd.commerce.util.retrofit.Interceptor.RepeatRequestCtrl;
import com.cs.bd.commerce.util.retrofit.Interceptor.RetryAfterNetOkCtrl;
import com.cs.bd.commerce.util.retrofit.cache.CustomCacheInterceptor;

import java.util.HashMap;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * One request through the shared client, with optional keyed cache, repeat on a schedule and retry
 * after the network comes back. The callback gets the body as a ResponseBody.
 */
public class RetrofitRequest {

	/**
	 * The header name for the repeat key; recordSuccess uses the key read from this header to find
	 * the schedule.
	 */
	public static final String REPEAT_REQUEST_KEY = "repeat_request_key";

	public enum Method {
		get, post
	}

	public enum RepeatType {
		cache_first_then_repeat
	}

	interface RequestService {

		@GET
		Call<ResponseBody> get(@Url String url, @HeaderMap Map<String, String> headers);

		@POST
		Call<ResponseBody> post(@Url String url, @HeaderMap Map<String, String> headers, @Body RequestBody body);
	}

	/**
	 * Schedule settings handed to RepeatRequestCtrl.callRepeat: where the last success is stored,
	 * the alarm and id, the first delay, the interval and the key sent as a header.
	 */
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

	/**
	 * Settings for a CustomCacheInterceptor added to this request's client only; the key decides
	 * which cache file is used.
	 */
	public static class RequestCache {

		public CustomCacheInterceptor.CacheType mCacheType;

		public CacheControl mCacheControl;

		public String mKey;

		public RequestCache(CustomCacheInterceptor.CacheType cacheType, CacheControl cacheControl, String key) {
			mCacheType = cacheType;
			mCacheControl = cacheControl;
			mKey = key;
		}
	}

	/**
	 * The key sent under RetryAfterNetOkCtrl.RETRY_AFTER_NET_OK_KEY and the retry limit passed to
	 * RetryAfterNetOkCtrl.call.
	 */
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

	/**
	 * Read only when mRequestRepeat is set.
	 */
	public RepeatType mRepeatType;

	public RequestCache mRequestCache;

	public RequestRetryAfterNetOk mRequestRetryAfterNetOk;

	public RequestBody mRequestBody;

	public Callback<ResponseBody> mCallback;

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

	public RetrofitRequest setRequestBody(RequestBody requestBody) {
		mRequestBody = requestBody;
		return this;
	}

	public RetrofitRequest setCallback(Callback<ResponseBody> callback) {
		mCallback = callback;
		return this;
	}

	public void enqueue(final Context context) {
		OkHttpClient client = ClientProvider.getInstance(context).get();
		// newBuilder shares the pool and cache of the shared client and appends this request's
		// cache interceptor after the shared interceptors, leaving the shared client itself
		// unchanged.
		if (mRequestCache != null) {
			client = client.newBuilder().addInterceptor(new CustomCacheInterceptor.Builder(context, mRequestCache.mCacheType)
					.setCacheControl(mRequestCache.mCacheControl).setCacheKey(mRequestCache.mKey).build()).build();
		}
		// The base URL is mUrl resolved to its root path, which keeps the scheme, host and port;
		// the full mUrl passed through @Url decides the real path. HttpUrl.get throws on a
		// malformed URL.
		final RequestService service = new Retrofit.Builder().baseUrl(HttpUrl.get(mUrl).resolve("/")).client(client).build()
				.create(RequestService.class);

		Map<String, String> headers = new HashMap<>();
		// The log switch header is sent only while LogUtils logging is on.
		if (LogUtils.sShowLog) {
			headers.put(LogInterceptor.LOG_SWITCH_KEY, "true");
		}
		// The cache-only copy below is sent without the repeat and retry keys.
		final Map<String, String> keyedHeaders = new HashMap<>(headers);
		// The repeat key goes only into keyedHeaders, which the real network sends use.
		if (mRequestRepeat != null) {
			keyedHeaders.put(REPEAT_REQUEST_KEY, mRequestRepeat.mKey);
		}
		if (mRequestRetryAfterNetOk != null) {
			keyedHeaders.put(RetryAfterNetOkCtrl.RETRY_AFTER_NET_OK_KEY, mRequestRetryAfterNetOk.mKey);
		}

		// Each run builds a new Call because a Retrofit Call can be enqueued only once, and
		// repeats run this same runnable again.
		final Runnable send = new Runnable() {
			@Override
			public void run() {
				newCall(service, keyedHeaders).enqueue(mCallback);
			}
		};
		// With retry set, every send, first or repeated, goes through RetryAfterNetOkCtrl with the
		// same key and limit.
		Runnable task = mRequestRetryAfterNetOk == null ? send : new Runnable() {
			@Override
			public void run() {
				RetryAfterNetOkCtrl.getInstance(context).call(mRequestRetryAfterNetOk.mKey, mRequestRetryAfterNetOk.mMaxRetryCount, send);
			}
		};
		// Without repeat, the task runs once now on the caller's thread; the call itself is
		// enqueued asynchronously.
		if (mRequestRepeat == null) {
			task.run();
			return;
		}
		// A null repeat type skips the cache read and goes straight to scheduling.
		if (mRepeatType == RepeatType.cache_first_then_repeat) {
			// Only a successful response that OkHttp's disk cache holds reaches the callback here.
			headers.put("Cache-Control", CacheControl.FORCE_CACHE.toString());
			newCall(service, headers).enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					// On a cache miss OkHttp answers 504 Unsatisfiable Request, which isSuccessful
					// rejects, so nothing is delivered.
					if (response.isSuccessful()) {
						mCallback.onResponse(call, response);
					}
				}

				// A failed cache read is ignored, and the scheduled request still runs.
				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
				}
			});
		}
		// The cache read has only been enqueued by this point, so the cached answer and the
		// network answer can reach the callback in either order.
		RepeatRequestCtrl.getInstance().callRepeat(mRequestRepeat.mPreferences, mRequestRepeat.mAlarm, mRequestRepeat.mId,
				mRequestRepeat.mDelay, mRequestRepeat.mInterval, mRequestRepeat.mKey, task);
	}

	private Call<ResponseBody> newCall(RequestService service, Map<String, String> headers) {
		// Any method other than post sends a GET, and the body is then left out.
		return mMethod == Method.post ? service.post(mUrl, headers, mRequestBody) : service.get(mUrl, headers);
	}
}
