package i;

import okhttp3.Response;

/** Stand-in: obfuscated okhttp3.Response, a view over the real OkHttp 3.14.9 one. */
public class d0 {

	public final Response raw;

	public final b0 a_4;

	public final int c_4;

	public final s f;

	public final e0 g;

	/** networkResponse */
	public final d0 h;

	/** cacheResponse */
	public final d0 i_3;

	public d0(Response raw) {
		this.raw = raw;
		a_4 = new b0(raw.request());
		c_4 = raw.code();
		f = new s(raw.headers());
		g = raw.body() == null ? null : new e0(raw.body());
		h = raw.networkResponse() == null ? null : new d0(raw.networkResponse());
		i_3 = raw.cacheResponse() == null ? null : new d0(raw.cacheResponse());
	}

	/** isSuccessful() */
	public boolean t() {
		return raw.isSuccessful();
	}

	public void close() {
		raw.close();
	}

	@Override
	public String toString() {
		return raw.toString();
	}
}
