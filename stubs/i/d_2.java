package i;

import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;

/** Stand-in: obfuscated okhttp3.CacheControl (+ Builder), a view over the real OkHttp 3.14.9 one. */
public class d_2 {

	public final CacheControl raw;

	public d_2(CacheControl raw) {
		this.raw = raw;
	}

	/** Builder.build() */
	public d_2(a builder) {
		this(builder.raw.build());
	}

	@Override
	public String toString() {
		return raw.toString();
	}

	public static class a {

		public final CacheControl.Builder raw = new CacheControl.Builder();

		/** maxAge(maxAge, timeUnit) */
		public a a(int maxAge, TimeUnit timeUnit) {
			raw.maxAge(maxAge, timeUnit);
			return this;
		}
	}
}
