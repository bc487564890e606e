package i;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** Stand-in: obfuscated okhttp3.Request (+ Builder), a view over the real OkHttp 3.14.9 one. */
public class b0 {

	public final Request raw;

	public final HttpUrl a_4;

	public final String b;

	public final s c_4;

	public final c0 d;

	public b0(Request raw) {
		this.raw = raw;
		a_4 = raw.url();
		b = raw.method();
		c_4 = new s(raw.headers());
		d = raw.body() == null ? null : c0.of(raw.body());
	}

	/** cacheControl() */
	public d_2 a() {
		return new d_2(raw.cacheControl());
	}

	public static class a {

		public final Request.Builder raw;

		public final s.a c_4;

		public a(b0 request) {
			raw = request.raw.newBuilder();
			c_4 = new s.a(request.raw.headers().newBuilder());
		}

		/** header(name, value) */
		public a b(String name, String value) {
			c_4.raw.set(name, value);
			return this;
		}

		/** method(method, body) */
		public a d(String method, c0 body) {
			raw.method(method, body == null ? null : body.toRaw());
			return this;
		}

		/** build() */
		public b0 a() {
			return new b0(raw.headers(c_4.raw.build()).build());
		}
	}
}
