/*
 * Logs request and response details only for requests that carry the log_switch_key header; all
 * other requests go through untouched. For a marked request it drops Accept-Encoding and logs the
 * URL, cache control, body text from getRequestBodyString, connection and headers. It then
 * forwards the request and logs the status, elapsed time, cache or network source, headers and up
 * to 1 MiB of the body. The shared sInstance and the constructor both ignore their Context.
 */
package com.cs.bd.commerce.util.retrofit.Interceptor;

import android.content.Context;

import com.cs.bd.commerce.util.LogUtils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;

public class LogInterceptor implements Interceptor {

	public static final String TAG = "chttp";

	public static final String LOG_SWITCH_KEY = "log_switch_key";

	public static LogInterceptor sInstance = new LogInterceptor(null);

	public LogInterceptor(Context context) {
	}

	public static LogInterceptor getsInstance(Context context) {
		return sInstance;
	}

	@Deprecated
	public void setLog(boolean logable) {
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		LogUtils.i(TAG, "LogInterceptor#intercept() enter");
		Request request = chain.request();

		if (request.header(LOG_SWITCH_KEY) == null) {
			return chain.proceed(request);
		}

		Request.Builder requestBuilder = request.newBuilder();

		requestBuilder.removeHeader("Accept-Encoding");
		Request newRequest = requestBuilder.build();

		long start = System.nanoTime();

		LogUtils.i(TAG, String.format(
				"%d发送请求 %s  %nCacheControl:%s %nbody: %s %non connection: %s %n报文headers:%n%s",
				newRequest.hashCode(),
				newRequest.url(),
				newRequest.cacheControl(),
				getRequestBodyString(newRequest),
				chain.connection(),
				newRequest.headers()));

		Response response = chain.proceed(newRequest);

		long end = System.nanoTime();
		//内容打印
		BufferedSource source = response.body().source();
		// Buffers up to 1 MiB and previews a clone of that buffer, so the returned response still
		// holds its whole unread body for the caller.
		source.request(1024 * 1024);
		Buffer buffer = source.buffer().clone();
		// The source can buffer more than was asked for, so the preview is cut to its first 1024 *
		// 1024 bytes; for example, a 1.5 MiB buffer logs only 1 MiB.
		if (buffer.size() > 1024 * 1024) {
			Buffer clone = new Buffer();
			clone.write(buffer, 1024 * 1024);
			buffer.clear();
			buffer = clone;
		}
		//响应
		ResponseBody copy = ResponseBody.create(response.body().contentType(), buffer.size(), buffer);
		LogUtils.i(TAG, String.format("%d接收响应: [%s] %n响应码：%d %n耗时：%.1fms, from %s %n请求CacheControl:%s %n报文headers：%n%s",
				newRequest.hashCode(),
				response.request().url(),
				response.code(),
				(double) (end - start) / 1e6,
				response.cacheResponse() != null ? "cache" : "network",
				response.request().cacheControl(),
				response.headers()));

		LogUtils.i(TAG, String.format("%d接收响应: [%s] %n返回数据:【%s】", newRequest.hashCode(), response.request().url(), copy.string()));

		return response;
	}

	public static String getRequestBodyString(Request request) {
		if (request == null || request.body() == null) {
			return null;
		}

		Request copy;
		Buffer buffer;
		try {
			// The body is written into a separate Buffer, so the request stays sendable; the
			// result is null when there is no body or the write fails.
			copy = request.newBuilder().build();
			buffer = new Buffer();
			copy.body().writeTo(buffer);
			return buffer.readUtf8();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
}
