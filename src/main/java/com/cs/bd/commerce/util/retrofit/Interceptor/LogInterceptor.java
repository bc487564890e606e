package com.cs.bd.commerce.util.retrofit.Interceptor;

import android.content.Context;

import com.cs.bd.commerce.util.LogUtils;

import i.b0;
import i.d0;
import i.e0;
import i.u;

import j.f_2;
import j.h_2;

import java.io.IOException;

public class LogInterceptor implements u {

	public static final String TAG = "chttp";

	public static final String LOG_SWITCH_KEY = "log_switch_key";

	/**
	 * One shared instance; neither the constructor nor getsInstance uses the context.
	 */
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
	public d0 intercept(u.a chain) throws IOException {
		LogUtils.i(TAG, "LogInterceptor#intercept() enter");
		i.h0.f.f_2 realChain = (i.h0.f.f_2) chain;
		b0 request = realChain.f;

		// Only requests carrying the log_switch_key header are logged; all others are forwarded at
		// once.
		if (request.c_4.a(LOG_SWITCH_KEY) == null) {
			return realChain.b(request, realChain.b, realChain.c_4, realChain.d);
		}

		b0.a requestBuilder = new b0.a(request);

		requestBuilder.c_4.f("Accept-Encoding");
		b0 newRequest = requestBuilder.a();

		long start = System.nanoTime();

		LogUtils.i(TAG, String.format(
				"%d发送请求 %s  %nCacheControl:%s %nbody: %s %non connection: %s %n报文headers:%n%s",
				newRequest.hashCode(),
				newRequest.a_4,
				newRequest.a(),
				getRequestBodyString(newRequest),
				realChain.d,
				newRequest.c_4));

		d0 response;
		try {
			i.h0.f.f_2 newRealChain = (i.h0.f.f_2) chain;
			response = newRealChain.b(newRequest, newRealChain.b, newRealChain.c_4, newRealChain.d);
		} catch (IOException e) {
			throw e;
		}

		long end = System.nanoTime();
		//内容打印
		h_2 source = response.g.v();
		// Reads at most about 1 MiB (1024 * 1024 = 1,048,576 bytes) for logging. The clone leaves
		// the original body unread for the caller.
		source.request(1024 * 1024);
		f_2 buffer = source.B().clone();
		// The source can buffer more than was asked for, so anything past the first 1,048,576
		// bytes is cut from the logged copy.
		if (buffer.b > 1024 * 1024) {
			f_2 clone = new f_2();
			clone.e(buffer, 1024 * 1024);
			buffer.d();
			buffer = clone;
		}
		//响应
		e0 copy = e0.u(response.g.t(), buffer.b, buffer);
		LogUtils.i(TAG, String.format("%d接收响应: [%s] %n响应码：%d %n耗时：%.1fms, from %s %n请求CacheControl:%s %n报文headers：%n%s",
				newRequest.hashCode(),
				response.a_4.a_4,
				response.c_4,
				(double) (end - start) / 1e6,
				response.i_3 != null ? "cache" : "network",
				response.a_4.a(),
				response.f));

		LogUtils.i(TAG, String.format("%d接收响应: [%s] %n返回数据:【%s】", newRequest.hashCode(), response.a_4.a_4, copy.w()));

		return response;
	}

	/**
	 * Returns null for a null request, a request without a body, or a body that fails to write.
	 */
	public static String getRequestBodyString(b0 request) {
		if (request == null || request.d == null) {
			return null;
		}

		b0 copy;
		f_2 buffer;
		try {
			copy = new b0.a(request).a();
			buffer = new f_2();
			copy.d.writeTo(buffer);
			return buffer.m0();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
}
