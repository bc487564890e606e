package i;

import okhttp3.MediaType;

/** Stand-in: obfuscated okhttp3.MediaType, a view over the real OkHttp 3.14.9 one. */
public class w {

	public final MediaType raw;

	public w(MediaType raw) {
		this.raw = raw;
	}

	@Override
	public String toString() {
		return raw.toString();
	}
}
