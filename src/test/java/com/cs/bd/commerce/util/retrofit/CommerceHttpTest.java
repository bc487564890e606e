/*
 * Exercises the shared HTTP client and its interceptors against a local MockWebServer. The tests
 * cover request gzip, response gunzip, logging, simple retry, scheduled repeats driven by alarms,
 * cache-first repeats, retry when the network returns, the keyed cache and JSON posts. setUp
 * resets every singleton and adds an interceptor that rewrites each request's scheme, host and
 * port to the local server, keeping path and query, so the calls can keep their real URLs. Async
 * results land in a blocking queue that is polled with a timeout. The rewrite reads port on every
 * request, so a test can point it at a closed port to make the network fail.
 */
package com.cs.bd.commerce.util.retrofit;

import static com.welbelio.quizdom.trivia.quiz.StartTestBase.await;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.cs.bd.commerce.util.CustomAlarmManager;
import com.cs.bd.commerce.util.LogUtils;
import com.cs.bd.commerce.util.observer.NetStateObserver;
import com.cs.bd.commerce.util.retrofit.Interceptor.GunzipResponseInterceptor;
import com.cs.bd.commerce.util.retrofit.Interceptor.GzipRequestInterceptor;
import com.cs.bd.commerce.util.retrofit.Interceptor.RepeatRequestCtrl;
import com.cs.bd.commerce.util.retrofit.Interceptor.RetryAfterNetOkCtrl;
import com.cs.bd.commerce.util.retrofit.Interceptor.SimpleRetryIntercepter;
import com.cs.bd.commerce.util.retrofit.cache.CustomCacheInterceptor;
import com.cs.bd.commerce.util.retrofit.test.ASubject;
import com.cs.bd.commerce.util.retrofit.test.HttpResult;
import com.cs.bd.commerce.util.retrofit.test.Test;
import com.cs.bd.commerce.util.retrofit.test.TestService;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;
import okio.Okio;
import retrofit2.Call;
import retrofit2.Callback;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class CommerceHttpTest {

	static final String MOVIES = "{\"subjects\":[{\"id\":\"7\",\"title\":\"Seven\"}]}";

	final MockWebServer server = new MockWebServer();
	final Application context = RuntimeEnvironment.getApplication();
	/**
	 * Only successful callbacks are queued and onFailure does nothing, so a failed call appears as
	 * a null poll that fails the test on use.
	 */
	final BlockingQueue<retrofit2.Response<ResponseBody>> responses = new LinkedBlockingQueue<>();
	final Callback<ResponseBody> callback = new Callback<ResponseBody>() {
		public void onResponse(Call<ResponseBody> call, retrofit2.Response<ResponseBody> response) {
			responses.add(response);
		}

		public void onFailure(Call<ResponseBody> call, Throwable t) {
		}
	};
	/**
	 * OkHttp threads read this in the rewriting interceptor while the test thread changes it, so
	 * it is volatile.
	 */
	volatile int port;

	@Before
	public void setUp() throws Exception {
		// Clearing the singletons makes each test build a fresh client, retry and repeat controls,
		// network observer and alarm manager.
		ClientProvider.sInstance = null;
		RetryAfterNetOkCtrl.sInstance = null;
		NetStateObserver.sInstance = null;
		RepeatRequestCtrl.sInstance = null;
		CustomAlarmManager.sInstance = null;
		// Logging starts off; the logging test switches it on itself.
		LogUtils.setShowLog(false);
		// Binding to loopback on port 0 lets the system pick a free port, which is then read back.
		server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
		port = server.getPort();
		// Every request of the shared client goes to the local server, same path and query.
		ClientProvider provider = ClientProvider.getInstance(context);
		// Replacing mClient makes every later get() return the rewriting client, including clients
		// built by the request wrappers.
		provider.mClient = provider.get().newBuilder().addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
				.url(chain.request().url().newBuilder().scheme("http").host("127.0.0.1").port(port).build()).build())).build();
	}

	@After
	public void tearDown() throws Exception {
		server.shutdown();
	}

	Response execute(Interceptor interceptor, Request request) throws Exception {
		// Builds a one-off client from the shared one plus a single interceptor, so each
		// interceptor is tested alone. The shared rewrite runs before it.
		OkHttpClient client = ClientProvider.getInstance(context).get().newBuilder().addInterceptor(interceptor).build();
		return client.newCall(request).execute();
	}

	int closedPort() throws Exception {
		// The socket is closed when the method returns, so nothing listens on the returned port
		// and connections to it fail.
		try (ServerSocket socket = new ServerSocket(0)) {
			return socket.getLocalPort();
		}
	}

	@org.junit.Test
	public void serviceCallParsesJsonThroughSharedClient() throws Exception {
		server.enqueue(new MockResponse().setBody(MOVIES));
		String url = "https://api.douban.com/v2/movie/top250?start=0&count=3";
		BlockingQueue<retrofit2.Response<HttpResult<List<ASubject>>>> movies = new LinkedBlockingQueue<>();
		Test.buildRetrofit(context, url, null).create(TestService.class).getMovie(url).enqueue(new Callback<HttpResult<List<ASubject>>>() {
			public void onResponse(Call<HttpResult<List<ASubject>>> call, retrofit2.Response<HttpResult<List<ASubject>>> response) {
				movies.add(response);
			}

			public void onFailure(Call<HttpResult<List<ASubject>>> call, Throwable t) {
			}
		});
		ASubject subject = movies.poll(5, TimeUnit.SECONDS).body().getSubjects().get(0);
		assertEquals("7", subject.id);
		assertEquals("Seven", subject.title);
		// The rewrite keeps the original path and query, so the server sees exactly what the
		// service asked for.
		assertEquals("/v2/movie/top250?start=0&count=3", server.takeRequest().getPath());
	}

	@org.junit.Test
	public void gzipsOnlyBodiesWithoutEncoding() throws Exception {
		// Three calls follow, one response for each.
		for (int i = 0; i < 3; i++) {
			server.enqueue(new MockResponse());
		}
		RequestBody json = RequestBody.create(MediaType.get("application/json"), "{\"a\":1}");
		execute(new GzipRequestInterceptor(), new Request.Builder().url(server.url("/p")).post(json).build()).close();
		RecordedRequest zipped = server.takeRequest();
		assertEquals("gzip", zipped.getHeader("Content-Encoding"));
		// The body is decompressed here to show it was gzipped and not only labelled.
		assertEquals("{\"a\":1}", Okio.buffer(Okio.source(new GZIPInputStream(zipped.getBody().inputStream()))).readUtf8());

		execute(new GzipRequestInterceptor(), new Request.Builder().url(server.url("/g")).build()).close();
		// A GET has no body, so no encoding header is added.
		assertNull(server.takeRequest().getHeader("Content-Encoding"));
		execute(new GzipRequestInterceptor(), new Request.Builder().url(server.url("/p"))
				.header("Content-Encoding", "identity").post(json).build()).close();
		RecordedRequest plain = server.takeRequest();
		assertEquals("identity", plain.getHeader("Content-Encoding"));
		assertEquals("{\"a\":1}", plain.getBody().readUtf8());
	}

	@org.junit.Test
	public void gunzipsResponsesWhenCallerAskedForGzip() throws Exception {
		Buffer zipped = new Buffer();
		try (okio.BufferedSink sink = Okio.buffer(new okio.GzipSink(zipped))) {
			sink.writeUtf8("plain text");
		}
		server.enqueue(new MockResponse().setHeader("Content-Encoding", "gzip").setBody(zipped));
		// Because the caller set Accept-Encoding itself, OkHttp does not decompress transparently,
		// so the interceptor must do it.
		Request request = new Request.Builder().url(server.url("/z")).header("Accept-Encoding", "gzip").build();
		assertEquals("plain text", execute(new GunzipResponseInterceptor(), request).body().string());
	}

	@org.junit.Test
	public void logsRequestAndResponseOnlyWhenSwitchedOn() throws Exception {
		StringBuilder big = new StringBuilder();
		// Builds a body of 1 MiB plus 10 characters, just over the logging cut-off.
		for (int i = 0; i < 1024 * 1024 + 10; i++) {
			big.append('x');
		}
		server.enqueue(new MockResponse().setBody("quiet"));
		new RetrofitRequest(server.url("/q").toString(), RetrofitRequest.Method.get).setCallback(callback).enqueue(context);
		assertEquals("quiet", responses.poll(5, TimeUnit.SECONDS).body().string());
		// With logging off, a full call leaves nothing under the chttp tag.
		assertTrue(ShadowLog.getLogsForTag("chttp").isEmpty());

		LogUtils.setShowLog(true);
		server.enqueue(new MockResponse().setBody(big.toString()));
		new RetrofitRequest(server.url("/big").toString(), RetrofitRequest.Method.get).setCallback(callback).enqueue(context);
		assertEquals(big.length(), responses.poll(5, TimeUnit.SECONDS).body().string().length());
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("chttp");
		assertTrue(logs.stream().anyMatch(item -> item.msg.contains("/big") && item.msg.contains("CacheControl")));
		assertTrue(logs.stream().anyMatch(item -> item.msg.contains("from network")));
		// The logged body is cut at 1 MiB.
		assertTrue(logs.stream().anyMatch(item -> item.msg.contains("【" + big.substring(10) + "】")));
	}

	@org.junit.Test
	public void simpleRetryResendsUpToItsCount() throws Exception {
		// With a count of 2, the calls get 500, 500 and then 200 after three requests, and the
		// rest of the body is never read. With 0 there is no retry, so the one request takes the
		// last 500 and the total reaches 4.
		for (int code : new int[] {500, 500, 200, 500}) {
			server.enqueue(new MockResponse().setResponseCode(code).setBody("unread"));
		}
		Request request = new Request.Builder().url(server.url("/r")).build();
		assertEquals(200, execute(new SimpleRetryIntercepter(2), request).code());
		assertEquals(3, server.getRequestCount());
		assertEquals(500, execute(new SimpleRetryIntercepter(0), request).code());
		assertEquals(4, server.getRequestCount());
	}

	@org.junit.Test
	public void repeatsOnScheduleAndRemembersSuccess() throws Exception {
		server.enqueue(new MockResponse().setBody(MOVIES));
		server.enqueue(new MockResponse().setBody(MOVIES));
		long start = System.currentTimeMillis();
		Test.testRepeatRequest(context);
		// The internal repeat header does not go out on the wire.
		assertNull(server.takeRequest(5, TimeUnit.SECONDS).getHeader("repeat_request_key"));
		android.content.SharedPreferences prefs = context.getSharedPreferences("testRepeatRequest", Context.MODE_PRIVATE);
		// The success time is written off the test thread, so the test polls until it is at least
		// the start time.
		await(() -> prefs.getLong("custom_alarm_mymode_1", 0) >= start);

		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
		// The next alarm is due one hour after the start, within five seconds of tolerance.
		assertEquals(start + 3600_000L, next.getTriggerAtMs(), 5000);
		// Within the interval a new call sends nothing.
		Test.testRepeatRequest(context);
		// The pause gives an unwanted request time to arrive before the count is checked.
		Thread.sleep(200);
		assertEquals(1, server.getRequestCount());

		// Firing the alarm and idling the main looper sends the repeat, which the second queued
		// response answers.
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(server.takeRequest(5, TimeUnit.SECONDS));
	}

	@org.junit.Test
	public void cacheFirstThenRepeatAnswersFromHttpCache() throws Exception {
		// max-age=60 lets the HTTP cache answer the same URL for a minute.
		server.enqueue(new MockResponse().setHeader("Cache-Control", "max-age=60").setBody("cached"));
		android.content.SharedPreferences prefs = context.getSharedPreferences("repeat", Context.MODE_PRIVATE);
		RetrofitRequest.RequestRepeat repeat = new RetrofitRequest.RequestRepeat(prefs,
				CustomAlarmManager.getInstance(context).getAlarm("m"), 1, 0L, 3600_000L, "k");
		for (int run = 0; run < 2; run++) {
			new RetrofitRequest(server.url("/c").toString(), RetrofitRequest.Method.get).setRequestRepeat(repeat)
					.setRepeatType(RetrofitRequest.RepeatType.cache_first_then_repeat).setCallback(callback).enqueue(context);
			retrofit2.Response<ResponseBody> response = responses.poll(5, TimeUnit.SECONDS);
			assertEquals("cached", response.body().string());
			// The first run comes from the network; the second is answered by the cache alone,
			// with no network response.
			assertEquals(run == 1, response.raw().cacheResponse() != null && response.raw().networkResponse() == null);
		}
		assertEquals(1, server.getRequestCount());
		// The repeat state is saved in these prefs under the alarm's name.
		assertTrue(prefs.getLong("custom_alarm_m_1", 0) > 0);
	}

	@org.junit.Test
	public void retriesAfterNetworkComesBack() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the client see itself as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		String key = "https://api.douban.com/v2/movie/retry";
		int livePort = port;
		// The call is sent to a closed port so it fails and gets registered for retry under its
		// URL.
		port = closedPort();
		Test.testRetryAfterNetOk(context);
		await(() -> RetryAfterNetOkCtrl.getInstance(context).isRetry(key));

		port = livePort;
		server.enqueue(new MockResponse().setBody(MOVIES));
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// The connectivity broadcast wakes the retry control, and idling delivers it on the main
		// looper.
		context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		// The retried request reaches the live server without the internal header, and its key is
		// removed afterwards.
		assertNull(server.takeRequest(5, TimeUnit.SECONDS).getHeader("retry_after_net_ok_key"));
		assertFalse(RetryAfterNetOkCtrl.getInstance(context).isRetry(key));
	}

	@org.junit.Test
	public void keyedCacheAnswersFreshWithoutNetwork() throws Exception {
		server.enqueue(new MockResponse().setBody(MOVIES));
		Test.testCache(context);
		File store = new File(context.getCacheDir(), "custom_cache");
		// The test waits until the keyed cache has written exactly one entry to disk.
		await(() -> store.list() != null && store.list().length == 1);
		Test.testCache(context);
		// The second call is answered from the keyed cache, so the server count stays at 1.
		Thread.sleep(200);
		assertEquals(1, server.getRequestCount());
	}

	@org.junit.Test
	public void keyedCacheAnswersStaleWhenNetworkFails() throws Exception {
		server.enqueue(new MockResponse().setBody("stored"));
		RetrofitRequest.RequestCache cache = new RetrofitRequest.RequestCache(CustomCacheInterceptor.CacheType.cache_both,
				new CacheControl.Builder().maxAge(0, TimeUnit.SECONDS).build(), "stale");
		for (int run = 0; run < 2; run++) {
			new RetrofitRequest(server.url("/s").toString(), RetrofitRequest.Method.get).setRequestCache(cache)
					.setCallback(callback).enqueue(context);
			retrofit2.Response<ResponseBody> response = responses.poll(5, TimeUnit.SECONDS);
			assertEquals("stored", response.body().string());
			assertEquals(run == 1, response.raw().cacheResponse() != null);
			// After the first run the requests go to a closed port, so the second run fails on the
			// network and the stale entry answers it.
			port = closedPort();
		}
		assertEquals(1, server.getRequestCount());
	}

	@org.junit.Test
	public void postsJson() throws Exception {
		server.enqueue(new MockResponse());
		Test.testWrapperPostJson(context);
		RecordedRequest request = server.takeRequest(5, TimeUnit.SECONDS);
		assertEquals("POST /api/v1/func HTTP/1.1", request.getRequestLine());
		assertEquals("application/json; charset=utf-8", request.getHeader("Content-Type"));
		// The body is exactly the string form of the post data.
		assertEquals(Test.getPostData().toString(), request.getBody().readUtf8());
	}
}
