package i.h0.f;

import i.b0;
import i.d0;
import i.u;

import java.io.IOException;

import okhttp3.Connection;
import okhttp3.Interceptor;

/**
 * Stand-in: obfuscated okhttp3.internal.http.RealInterceptorChain (3.12 layout), a view over a real
 * OkHttp 3.14.9 chain. The 4-argument proceed hands on to chain.proceed(request); the opaque parts
 * b and c_4 are not used by 3.14.9.
 */
public class f_2 implements u.a {

	public final Interceptor.Chain raw;

	public final b0 f;

	public final Object b = null;

	public final Object c_4 = null;

	public final Connection d;

	public f_2(Interceptor.Chain raw) {
		this.raw = raw;
		f = new b0(raw.request());
		d = raw.connection();
	}

	public d0 a(b0 request) throws IOException {
		return new d0(raw.proceed(request.raw));
	}

	public d0 b(b0 request, Object streamAllocation, Object httpCodec, Object connection) throws IOException {
		return a(request);
	}
}
