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

import i.d_2;
import i.e0;
import i.y;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import k.b_2;
import k.n;
import k.o;
import k.q;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Manual checks of the request helpers. Each method only starts an asynchronous call. Results
 * reach the callbacks, which build log strings only for successes and for UnknownHostException
 * failures.
 */
public class Test {
	public static final String TAG = "chttp";

	public static String baseUrl = "http://abtest.vendor.example/abtestcenter/";

	public static String path = "ab";

	public static String query = "?sid=292&gzip=0&utm_source=unknown_buychannel&isupgrade=2&aid=0000000000000000&local=US&cversion=500&user_from=-1&pkgname=com.commerce.chargelockerdemo&cid=6&cdays=1&entrance=999";

	/**
	 * Must stay equal to baseUrl + path + query, because the parts and the full string are kept
	 * separately.
	 */
	public static String url = "http://abtest.vendor.example/abtestcenter/ab?sid=292&gzip=0&utm_source=unknown_buychannel&isupgrade=2&aid=0000000000000000&local=US&cversion=500&user_from=-1&pkgname=com.commerce.chargelockerdemo&cid=6&cdays=1&entrance=999";

	/**
	 * Logging is switched on first so the helper output is visible during the cache run.
	 */
	public static void test(Context context) {
		LogUtils.setShowLog(true);
		testWrapperCache(context);
	}

	/**
	 * 缓存
	 */
	public static void testCache(Context context) {
		y client = ClientProvider.getInstance(context).get();
		y.b_2 def = new y.b_2(client);
		CustomCacheInterceptor.Builder builder = new CustomCacheInterceptor.Builder(context, CustomCacheInterceptor.CacheType.cache_both);
		d_2.a cb = new d_2.a();
		// 3600 seconds is one hour, the same span as the 60 * 60 * 1000L = 3,600,000 ms repeat
		// interval used by the repeat tests.
		cb.a(3600, TimeUnit.SECONDS);
		d_2 cc = new d_2(cb);
		// The cache key is a prefix of the requested URL, not the full URL.
		def.a(builder.setCacheControl(cc).setCacheKey("https://api.douban.com/v2/movie").build());
		// The client built from def is passed in, so buildRetrofit does not fall back to the
		// shared client.
		o retrofit = buildRetrofit(context, "https://api.douban.com/v2/movie/top250?start=0&count=3", new y(def));
		TestService movieService = retrofit.b(TestService.class);
		b_2<HttpResult<List<ASubject>>> movie = movieService.getMovie("https://api.douban.com/v2/movie/top250?start=0&count=3");
		movie.c(new k.d_2<HttpResult<List<ASubject>>>() {
			@Override
			public void onResponse(b_2<HttpResult<List<ASubject>>> call, n<HttpResult<List<ASubject>>> response) {
				// An HTTP error status has no body.
				if (!response.a.t()) {
					return;
				}
				String log = "[Test#onHttpSuccess] " + "netResponse:" + response.a.h;
				String cacheLog = "[Test#onHttpSuccess] " + "cacheResponse:" + response.a.i_3;
				// Assumes getSubjects() returns a non-empty list, because get(0) throws
				// IndexOutOfBoundsException on an empty one.
				String subjectLog = "[Test#onHttpSuccess] " + String.valueOf(response.b.getSubjects().get(0));
			}

			@Override
			public void onFailure(b_2<HttpResult<List<ASubject>>> call, Throwable t) {
				// Only UnknownHostException is logged; every other failure is dropped.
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
		// 60 * 60 * 1000L is 3,600,000 ms. The id 1, the preferences and the alarm here must match
		// the ones used in saveTriggerTime below.
		RetrofitRequest.RequestRepeat requestRepeat = new RetrofitRequest.RequestRepeat(cvr, alarm, 1, 0l, 60 * 60 * 1000L, "https://api.douban.com/v2/movie/repeat");
		k.d_2 cb = new k.d_2<e0>() {
			@Override
			public void onResponse(b_2<e0> call, n<e0> response) {
				// Recorded only on success, so a failed request leaves the stored time unchanged.
				if (!response.a.t()) {
					return;
				}
				alarm.saveTriggerTime(cvr, 1);

				String log = "[Test#onHttpSuccess] " + "netResponse:" + response.a.h;
				String cacheLog = "[Test#onHttpSuccess] " + "cacheResponse:" + response.a.i_3;

				// A read failure is printed and swallowed, so onResponse never rethrows.
				try {
					e0 closeableBody = response.b;
					String response1 = closeableBody.w();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(b_2<e0> call, Throwable t) {
				if (t instanceof UnknownHostException) {
					String log = "[Test#onHttpFailure] " + t;
				}
			}
		};

		// Same repeat settings as testWrapperRepeatRequest, but with the cache_first_then_repeat
		// type.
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
		// The key must equal the repeat_request_key header on getMovieRepeat. The request is built
		// inside the Runnable, so it is issued only when callRepeat runs it.
		repeatRequestCtrl.callRepeat(sharedPreferences, alarm, 1, 0l, 60 * 60 * 1000L, "https://api.douban.com/v2/movie/repeat", new Runnable() {
			@Override
			public void run() {
				// A null client selects the shared client from ClientProvider.
				o retrofit = buildRetrofit(context, "https://api.douban.com/v2/movie/top250?start=0&count=3", null);
				// 请求并处理由拦截器处理过的逻辑
				TestService moviePostService = retrofit.b(TestService.class);
				b_2<HttpResult<List<ASubject>>> moviePost = moviePostService.getMovieRepeat("https://api.douban.com/v2/movie/top250?start=0&count=3");
				moviePost.c(new k.d_2<HttpResult<List<ASubject>>>() {
					@Override
					public void onResponse(b_2<HttpResult<List<ASubject>>> call, n<HttpResult<List<ASubject>>> response) {
						if (!response.a.t()) {
							return;
						}
						String log = "[Test#onHttpSuccess] " + "netResponse:" + response.a.h;
						String cacheLog = "[Test#onHttpSuccess] " + "cacheResponse:" + response.a.i_3;
						String subjectLog = "[Test#onHttpSuccess] " + String.valueOf(response.b.getSubjects().get(0));
					}

					@Override
					public void onFailure(b_2<HttpResult<List<ASubject>>> call, Throwable t) {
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
		// The key must equal the retry_after_net_ok_key header on getMovieRetry. The count 5 is
		// passed unchanged.
		RetryAfterNetOkCtrl.getInstance(context).call("https://api.douban.com/v2/movie/retry", 5, new Runnable() {
			@Override
			public void run() {
				o retrofit = buildRetrofit(context, "https://api.douban.com/v2/movie/top250?start=0&count=3", null);
				// 请求并处理由拦截器处理过的逻辑
				TestService movieService = retrofit.b(TestService.class);
				b_2<HttpResult<List<ASubject>>> movie = movieService.getMovieRetry("https://api.douban.com/v2/movie/top250?start=0&count=3");
				movie.c(new k.d_2<HttpResult<List<ASubject>>>() {
					@Override
					public void onResponse(b_2<HttpResult<List<ASubject>>> call, n<HttpResult<List<ASubject>>> response) {
						if (!response.a.t()) {
							return;
						}
						String log = "[Test#onHttpSuccess] " + "netResponse:" + response.a.h;
						String cacheLog = "[Test#onHttpSuccess] " + "cacheResponse:" + response.a.i_3;
						String subjectLog = "[Test#onHttpSuccess] " + String.valueOf(response.b.getSubjects().get(0));
					}

					@Override
					public void onFailure(b_2<HttpResult<List<ASubject>>> call, Throwable t) {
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
		d_2.a cb = new d_2.a();
		cb.a(3600, TimeUnit.SECONDS);
		d_2 cc = new d_2(cb);
		RetrofitRequest.RequestCache requestCache = new RetrofitRequest.RequestCache(cacheType, cc, "https://api.douban.com/v2/movie");

		k.d_2 cb1 = new k.d_2<e0>() {
			@Override
			public void onResponse(b_2<e0> call, n<e0> response) {
				if (!response.a.t()) {
					return;
				}
				String log = "[Test#onHttpSuccess] " + "netResponse:" + response.a.h;
				String cacheLog = "[Test#onHttpSuccess] " + "cacheResponse:" + response.a.i_3;

				try {
					e0 closeableBody = response.b;
					String response1 = closeableBody.w();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(b_2<e0> call, Throwable t) {
				if (t instanceof UnknownHostException) {
					String log = "[Test#onHttpFailure] " + t;
				}
			}
		};

		new RetrofitRequest("https://api.douban.com/v2/movie/top250?start=0&count=3", RetrofitRequest.Method.get).setRequestCache(requestCache).setCallback(cb1)
				.enqueue(context);
	}

	/**
	 * 请求失败后再请求
	 */
	public static void testWrapperRetryAfterNetOk(Context context) {
		// Same key and count 5 as testRetryAfterNetOk.
		RetrofitRequest.RequestRetryAfterNetOk retry = new RetrofitRequest.RequestRetryAfterNetOk("https://api.douban.com/v2/movie/retry", 5);
		k.d_2 cb = new k.d_2<e0>() {
			@Override
			public void onResponse(b_2<e0> call, n<e0> response) {
				if (!response.a.t()) {
					return;
				}
				String log = "[Test#onHttpSuccess] " + "netResponse:" + response.a.h;
				String cacheLog = "[Test#onHttpSuccess] " + "cacheResponse:" + response.a.i_3;

				try {
					e0 closeableBody = response.b;
					String response1 = closeableBody.w();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(b_2<e0> call, Throwable t) {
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

		// Same preferences name, alarm, id and one-hour interval as testCacheFirstThenRepeat, so
		// both tests share one preferences file and one alarm.
		RetrofitRequest.RequestRepeat requestRepeat = new RetrofitRequest.RequestRepeat(cvr, alarm, 1, 0l, 60 * 60 * 1000L, "https://api.douban.com/v2/movie/repeat");
		k.d_2 cb = new k.d_2<e0>() {
			@Override
			public void onResponse(b_2<e0> call, n<e0> response) {
				if (!response.a.t()) {
					return;
				}
				String log = "[Test#onHttpSuccess] " + "netResponse:" + response.a.h;
				String cacheLog = "[Test#onHttpSuccess] " + "cacheResponse:" + response.a.i_3;

				try {
					e0 closeableBody = response.b;
					String response1 = closeableBody.w();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(b_2<e0> call, Throwable t) {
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
		k.d_2 cb = new k.d_2<e0>() {

			@Override
			public void onResponse(b_2<e0> call, n<e0> response) {
			}

			@Override
			public void onFailure(b_2<e0> call, Throwable t) {
			}
		};

		// The body is the JSON from getPostData, and both callbacks ignore the result.
		new RetrofitRequest("http://features.vendor.example/api/v1/func", RetrofitRequest.Method.post).setRequestBody(RequestBodyBuilder.fromJsonObject(getPostData())).setCallback(cb).enqueue(context);
	}

	private String getFeaturesUrl() {
		return "http://features.vendor.example/api/v1/func";
	}

	public static o buildRetrofit(Context context, String url) {
		return buildRetrofit(context, url, null);
	}

	/**
	 * A null client falls back to the shared ClientProvider client. The base URL is taken from
	 * url.
	 */
	public static o buildRetrofit(Context context, String url, y client) {
		o.b_2 retrofitBuild = new o.b_2();
		// 设置网络请求
		client = client == null ? ClientProvider.getInstance(context).get() : client;
		q.b(client, "client == null");
		q.b(client, "factory == null");
		retrofitBuild.b = client;
		GsonConverterFactory converterFactory = GsonConverterFactory.create();
		List converterFactories = retrofitBuild.d;
		q.b(converterFactory, "factory == null");
		converterFactories.add(converterFactory);
		retrofitBuild.a(url.substring(0, url.lastIndexOf("/") + 1));
		return retrofitBuild.b();
	}

	/**
	 * On a JSONException the trace is printed and the object built so far is returned, so callers
	 * can receive a partial payload.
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
			json.put("phead", phead); // 请求头
			json.put("accessKey", "YOUR_ACCESS_KEY");
			json.put("prodKey", "YOUR_PROD_KEY");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

}
