package i;

import i.h0.f.f_2;

import okhttp3.OkHttpClient;

/** Stand-in: obfuscated okhttp3.OkHttpClient (+ Builder), a view over the real OkHttp 3.14.9 one. */
public class y {

	public final OkHttpClient raw;

	/** Builder.build() */
	public y(b_2 builder) {
		raw = builder.raw.build();
	}

	public static class b_2 {

		public final OkHttpClient.Builder raw;

		public b_2() {
			raw = new OkHttpClient.Builder();
		}

		/** client.newBuilder() */
		public b_2(y client) {
			raw = client.raw.newBuilder();
		}

		/** addInterceptor(interceptor) */
		public b_2 a(u interceptor) {
			raw.addInterceptor(chain -> interceptor.intercept(new f_2(chain)).raw);
			return this;
		}
	}
}
