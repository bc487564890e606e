package i;

import okhttp3.Headers;

/** Stand-in: obfuscated okhttp3.Headers (+ Builder), a view over the real OkHttp 3.14.9 one. */
public class s {

	public final Headers raw;

	public s(Headers raw) {
		this.raw = raw;
	}

	/** get(name) */
	public String a(String name) {
		return raw.get(name);
	}

	@Override
	public String toString() {
		return raw.toString();
	}

	public static class a {

		public final Headers.Builder raw;

		public a(Headers.Builder raw) {
			this.raw = raw;
		}

		/** removeAll(name) */
		public a f(String name) {
			raw.removeAll(name);
			return this;
		}
	}
}
