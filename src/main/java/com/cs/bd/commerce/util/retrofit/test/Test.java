/*
 * Sends sample requests to public endpoints to exercise the commerce HTTP helpers: response
 * caching, repeat requests driven by saved preferences and an alarm, and retry after the network
 * recovers. Caching, repeat and retry are each shown twice: once by wiring the interceptor or
 * control object around a hand-built Retrofit with TestService, and once through the chained
 * RetrofitRequest builder that ends in enqueue(context). The repeat cases share one preferences
 * file, alarm name and key, and the retry cases share one key and count. test() turns on logging
 * and runs only the wrapper cache case.
 */
package com.cs.bd.commerce.util.retrofit.test;

import android.content.Context;
import android.content.SharedPreferences;

import com.cs.bd.commerce.util.CustomAlarm;
import com.cs.bd.commerce.util.CustomAlarmManager;
import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.commerce.util.retrofit.ClientProvider;
import com.cs.bd.commerce.util.retrofit.Interceptor.RepeatRequestCtrl;
import com.cs.bd.commerce.util.retrofit.Interceptor.RetryAfterNetOkCtrl;
import com.cs.bd.commerce.util.retrofit.RequestBodyBuilder;
import com.cs.bd.commerce.util.retrofit.RetrofitRequest;
import com.cs.bd.commerce.util.retrofit.cache.CustomCacheInterceptor;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class Test {
	public static final String TAG = "chttp";

	public static String baseUrl = "http://abtest.vendor.example/abtestcenter/";

	public static String path = "ab";

	public static String query = "?sid=292&gzip=0&utm_source=unknown_buychannel&isupgrade=2&aid=0000000000000000&local=US&cversion=500&user_from=-1&pkgname=com.commerce.chargelockerdemo&cid=6&cdays=1&entrance=999";

	/**
	 * Same string as baseUrl + path + query joined together; keep all four in step when editing
	 * one of them.
	 */
	public static String url = "http://abtest.vendor.example/abtestcenter/ab?sid=292&gzip=0&utm_source=unknown_buychannel&isupgrade=2&aid=0000000000000000&local=US&cversion=500&user_from=-1&pkgname=com.commerce.chargelockerdemo&cid=6&cdays=1&entrance=999";

	public static void test(Context context) {
		// Enables LogUtils output before any request is enqueued; swap the call below to run a
		// different case.
		LogUtils.setShowLog(true);
		testWrapperCache(context);
	}

	/**
	 * 缓存
	 */
	public static void testCache(Context context) {
		OkHttpClient client = ClientProvider.getInstance(context).get();
		// newBuilder() derives a separate client from the shared one, so the cache interceptor
		// added below applies only to this test's client and not to the instance ClientProvider
		// hands out elsewhere.
		OkHttpClient.Builder def = client.newBuilder();
		CustomCacheInterceptor.Builder builder = new CustomCacheInterceptor.Builder(context, CustomCacheInterceptor.CacheType.cache_both);
		CacheControl.Builder cb = new CacheControl.Builder();
		// A max-age of 3600 seconds, which is one hour.
		cb.maxAge(3600, TimeUnit.SECONDS);
		CacheControl cc = cb.build();
		// The cache key is the common movie prefix rather than the full request URL, the same key
		// testWrapperCache passes to RequestCache.
		def.addInterceptor(builder.setCacheControl(cc).setCacheKey("https://api.douban.com/v2/movie").build());
		Retrofit retrofit = buildRetrofit(context, "https://api.douban.com/v2/movie/top250?start=0&count=3", def.build());
		TestService movieService = retrofit.create(TestService.class);
		// The full URL goes in through @Url, so it overrides the base set on the Retrofit
		// instance.
		Call<HttpResult<List<ASubject>>> movie = movieService.getMovie("https://api.douban.com/v2/movie/top250?start=0&count=3");
		movie.enqueue(new Callback<HttpResult<List<ASubject>>>() {
			@Override
			public void onResponse(Call<HttpResult<List<ASubject>>> call, Response<HttpResult<List<ASubject>>> response) {
				// An HTTP error status has no body.
				if (!response.isSuccessful()) {
					return;
				}
				// OkHttp sets networkResponse only when the server was contacted and cacheResponse
				// only when a stored entry was used; both are non-null when a cached entry was
				// revalidated with the server.
				String log = "[Test#onHttpSuccess] " + "netResponse:" + response.raw().networkResponse();
				String cacheLog = "[Test#onHttpSuccess] " + "cacheResponse:" + response.raw().cacheResponse();
				String subjectLog = "[Test#onHttpSuccess] " + String.valueOf(response.body().getSubjects().get(0));
			}

			@Override
			public void onFailure(Call<HttpResult<List<ASubject>>> call, Throwable t) {
				// Only DNS lookup failures (UnknownHostException) produce a log string; other
				// throwables are ignored here.
				if (t instanceof UnknownHostException) {
					String log = "[Test#onHttpFailure] " + t;
				}
			}
		});
	}

	public static void testCacheFirstThenRepeat(Context context) {
		// 定义保存上次请求成功的时间的共享首选项（之后会用到）
		final SharedPreferences cvr = context.getSharedPreferences("testRepeatRequest", Context.MODE_PRIVATE);
		final CustomAlarm alarm = CustomAlarmManager.getInstance(context).getAlarm("mymode");
		// Repeat settings: the preferences and alarm above, then 1, 0 and 3,600,000 (60 * 60 *
		// 1000, one hour in milliseconds), and the same key string that TestService.getMovieRepeat
		// sends as its repeat_request_key header.
		RetrofitRequest.RequestRepeat requestRepeat = new RetrofitRequest.RequestRepeat(cvr, alarm, 1, 0l, 60 * 60 * 1000L, "https://api.douban.com/v2/movie/repeat");
		Callback cb = new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				if (!response.isSuccessful()) {
					return;
				}
				// Runs only after a successful response and passes the same preferences and the
				// same value 1 given as RequestRepeat's third argument; the failure path skips it.
				alarm.saveTriggerTime(cvr, 1);

				String log = "[Test#onHttpSuccess] " + "netResponse:" + response.raw().networkResponse();
				String cacheLog = "[Test#onHttpSuccess] " + "cacheResponse:" + response.raw().cacheResponse();

				try {
					ResponseBody closeableBody = response.body();
					// string() reads the whole body into memory and closes it, so the body cannot
					// be read a second time.
					String response1 = closeableBody.string();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				if (t instanceof UnknownHostException) {
					String log = "[Test#onHttpFailure] " + t;
				}
			}
		};

		// cache_first_then_repeat is the only repeat type set explicitly in these tests;
		// testWrapperRepeatRequest builds the same RequestRepeat without it.
		new RetrofitRequest("https://api.douban.com/v2/movie/top250?start=0&count=3", RetrofitRequest.Method.get).setRequestRepeat(requestRepeat).setRepeatType(RetrofitRequest.RepeatType.cache_first_then_repeat).setCallback(cb).enqueue(context);
	}

	/**
	 * 重复请求
	 */
	public static void testRepeatRequest(Context context) {
		// 定义保存上次请求成功的时间的共享首选项（之后会用到）
		final SharedPreferences sharedPreferences = context.getSharedPreferences("testRepeatRequest", Context.MODE_PRIVATE);
		final CustomAlarm alarm = CustomAlarmManager.getInstance(context).getAlarm("mymode");

		RepeatRequestCtrl repeatRequestCtrl = RepeatRequestCtrl.getInstance();
		// callRepeat receives the same preferences, alarm, numbers and key as the wrapper cases,
		// and the request itself lives in the Runnable rather than being issued here.
		repeatRequestCtrl.callRepeat(sharedPreferences, alarm, 1, 0l, 60 * 60 * 1000L, "https://api.douban.com/v2/movie/repeat", new Runnable() {
			@Override
			public void run() {
				// A null client makes buildRetrofit fall back to the shared ClientProvider client.
				Retrofit retrofit = buildRetrofit(context, "https://api.douban.com/v2/movie/top250?start=0&count=3", null);
				// 请求并处理由拦截器处理过的逻辑
				TestService moviePostService = retrofit.create(TestService.class);
				// getMovieRepeat's header carries the key given to callRepeat above; keep the two
				// strings identical.
				Call<HttpResult<List<ASubject>>> moviePost = moviePostService.getMovieRepeat("https://api.douban.com/v2/movie/top250?start=0&count=3");
				moviePost.enqueue(new Callback<HttpResult<List<ASubject>>>() {
					@Override
					public void onResponse(Call<HttpResult<List<ASubject>>> call, Response<HttpResult<List<ASubject>>> response) {
						if (!response.isSuccessful()) {
							return;
						}
						String log = "[Test#onHttpSuccess] " + "netResponse:" + response.raw().networkResponse();
						String cacheLog = "[Test#onHttpSuccess] " + "cacheResponse:" + response.raw().cacheResponse();
						String subjectLog = "[Test#onHttpSuccess] " + String.valueOf(response.body().getSubjects().get(0));
					}

					@Override
					public void onFailure(Call<HttpResult<List<ASubject>>> call, Throwable t) {
						if (t instanceof UnknownHostException) {
							String log = "[Test#onHttpFailure] " + t;
						}
					}
				});
			}
		});
	}

	/**
	 * 请求失败后再请求
	 */
	public static void testRetryAfterNetOk(Context context) {
		// The key matches the retry_after_net_ok_key header sent by getMovieRetry, with 5 as the
		// second argument; the Runnable holds the request.
		RetryAfterNetOkCtrl.getInstance(context).call("https://api.douban.com/v2/movie/retry", 5, new Runnable() {
			@Override
			public void run() {
				Retrofit retrofit = buildRetrofit(context, "https://api.douban.com/v2/movie/top250?start=0&count=3", null);
				// 请求并处理由拦截器处理过的逻辑
				TestService movieService = retrofit.create(TestService.class);
				Call<HttpResult<List<ASubject>>> movie = movieService.getMovieRetry("https://api.douban.com/v2/movie/top250?start=0&count=3");
				movie.enqueue(new Callback<HttpResult<List<ASubject>>>() {
					@Override
					public void onResponse(Call<HttpResult<List<ASubject>>> call, Response<HttpResult<List<ASubject>>> response) {
						if (!response.isSuccessful()) {
							return;
						}
						String log = "[Test#onHttpSuccess] " + "netResponse:" + response.raw().networkResponse();
						String cacheLog = "[Test#onHttpSuccess] " + "cacheResponse:" + response.raw().cacheResponse();
						String subjectLog = "[Test#onHttpSuccess] " + String.valueOf(response.body().getSubjects().get(0));
					}

					@Override
					public void onFailure(Call<HttpResult<List<ASubject>>> call, Throwable t) {
						if (t instanceof UnknownHostException) {
							String log = "[Test#onHttpFailure] " + t;
						}
					}
				});
			}
		});
	}

	public static void testWrapperCache(Context context) {
		CustomCacheInterceptor.CacheType cacheType = CustomCacheInterceptor.CacheType.cache_both;
		CacheControl.Builder cb = new CacheControl.Builder();
		cb.maxAge(3600, TimeUnit.SECONDS);
		CacheControl cc = cb.build();
		// Wrapper form of testCache: the same cache_both type, one-hour max-age and movie-prefix
		// key, handed to RetrofitRequest instead of being added to a client by hand.
		RetrofitRequest.RequestCache requestCache = new RetrofitRequest.RequestCache(cacheType, cc, "https://api.douban.com/v2/movie");

		Callback cb1 = new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				if (!response.isSuccessful()) {
					return;
				}
				String log = "[Test#onHttpSuccess] " + "netResponse:" + response.raw().networkResponse();
				String cacheLog = "[Test#onHttpSuccess] " + "cacheResponse:" + response.raw().cacheResponse();

				try {
					ResponseBody closeableBody = response.body();
					String response1 = closeableBody.string();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				if (t instanceof UnknownHostException) {
					String log = "[Test#onHttpFailure] " + t;
				}
			}
		};

		// The setters are chained on one builder, and only the final enqueue needs the Context.
		new RetrofitRequest("https://api.douban.com/v2/movie/top250?start=0&count=3", RetrofitRequest.Method.get).setRequestCache(requestCache).setCallback(cb1)
				.enqueue(context);
	}

	/**
	 * 请求失败后再请求
	 */
	public static void testWrapperRetryAfterNetOk(Context context) {
		// Uses the same key and count, 5, as testRetryAfterNetOk.
		RetrofitRequest.RequestRetryAfterNetOk retry = new RetrofitRequest.RequestRetryAfterNetOk("https://api.douban.com/v2/movie/retry", 5);
		Callback cb = new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				if (!response.isSuccessful()) {
					return;
				}
				String log = "[Test#onHttpSuccess] " + "netResponse:" + response.raw().networkResponse();
				String cacheLog = "[Test#onHttpSuccess] " + "cacheResponse:" + response.raw().cacheResponse();

				try {
					ResponseBody closeableBody = response.body();
					String response1 = closeableBody.string();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				if (t instanceof UnknownHostException) {
					String log = "[Test#onHttpFailure] " + t;
				}
			}
		};

		new RetrofitRequest("https://api.douban.com/v2/movie/top250?start=0&count=3", RetrofitRequest.Method.get).setRequestRetryAfterNetOk(retry).setCallback(cb).enqueue(context);
	}

	/**
	 * 重复请求
	 */
	public static void testWrapperRepeatRequest(Context context) {
		// 定义保存上次请求成功的时间的共享首选项（之后会用到）
		final SharedPreferences cvr = context.getSharedPreferences("testRepeatRequest", Context.MODE_PRIVATE);
		final CustomAlarm alarm = CustomAlarmManager.getInstance(context).getAlarm("mymode");

		// Identical to the RequestRepeat in testCacheFirstThenRepeat, but no repeat type is set
		// and onResponse does not call saveTriggerTime.
		RetrofitRequest.RequestRepeat requestRepeat = new RetrofitRequest.RequestRepeat(cvr, alarm, 1, 0l, 60 * 60 * 1000L, "https://api.douban.com/v2/movie/repeat");
		Callback cb = new Callback<ResponseBody>() {
			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				if (!response.isSuccessful()) {
					return;
				}
				String log = "[Test#onHttpSuccess] " + "netResponse:" + response.raw().networkResponse();
				String cacheLog = "[Test#onHttpSuccess] " + "cacheResponse:" + response.raw().cacheResponse();

				try {
					ResponseBody closeableBody = response.body();
					String response1 = closeableBody.string();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
				if (t instanceof UnknownHostException) {
					String log = "[Test#onHttpFailure] " + t;
				}
			}
		};

		new RetrofitRequest("https://api.douban.com/v2/movie/top250?start=0&count=3", RetrofitRequest.Method.get).setRequestRepeat(requestRepeat).setCallback(cb).enqueue(context);
	}

	/**
	 * post request
	 */
	public static void testWrapperPostJson(Context context) {
		Callback cb = new Callback<ResponseBody>() {

			@Override
			public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
			}

			@Override
			public void onFailure(Call<ResponseBody> call, Throwable t) {
			}
		};

		// RequestBodyBuilder.fromJsonObject turns the JSON from getPostData into the POST body;
		// both callbacks ignore the outcome.
		new RetrofitRequest("http://features.vendor.example/api/v1/func", RetrofitRequest.Method.post).setRequestBody(RequestBodyBuilder.fromJsonObject(getPostData())).setCallback(cb).enqueue(context);
	}

	private String getFeaturesUrl() {
		return "http://features.vendor.example/api/v1/func";
	}

	/**
	 * Convenience overload that always uses the shared ClientProvider client.
	 */
	public static Retrofit buildRetrofit(Context context, String url) {
		return buildRetrofit(context, url, null);
	}

	/**
	 * Builds a Retrofit with Gson conversion over the given client, or over the shared
	 * ClientProvider client when client is null.
	 */
	public static Retrofit buildRetrofit(Context context, String url, OkHttpClient client) {
		Retrofit.Builder retrofitBuild = new Retrofit.Builder();
		// 设置网络请求
		client = client == null ? ClientProvider.getInstance(context).get() : client;
		retrofitBuild.client(client);
		retrofitBuild.addConverterFactory(GsonConverterFactory.create());
		retrofitBuild.baseUrl(url.substring(0, url.lastIndexOf("/") + 1));
		return retrofitBuild.build();
	}

	/**
	 * Builds an object with a nested phead plus accessKey and prodKey, all fixed sample values; if
	 * a put throws JSONException, the trace is printed and the partly filled object is returned.
	 */
	public static JSONObject getPostData() {
		JSONObject json = new JSONObject();
		try {
			JSONObject phead = new JSONObject();
			phead.put("vcode", 1);
			phead.put("vname", "1");
			phead.put("country", "US");
			phead.put("lang", "en");
			phead.put("aid", "0000000000000000");
			phead.put("sys", "5.5");
			phead.put("net", "4G");
			phead.put("hasmarket", 1);
			phead.put("adid", "00000000-0000-0000-0000-000000000000");
			phead.put("pkgname", "com.cs.tube");
			// phead is nested as its own object rather than merged into the top level.
			json.put("phead", phead); // 请求头
			json.put("accessKey", "YOUR_ACCESS_KEY");
			json.put("prodKey", "YOUR_PROD_KEY");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
