package i;

import j.h_2;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

/** Stand-in: obfuscated okhttp3.ResponseBody, a view over the real OkHttp 3.14.9 one. */
public class e0 {

	public final ResponseBody raw;

	public e0(ResponseBody raw) {
		this.raw = raw;
	}

	/** source() */
	public h_2 v() {
		return raw::source;
	}

	/** contentType() */
	public w t() {
		MediaType type = raw.contentType();
		return type == null ? null : new w(type);
	}

	/** string() */
	public String w() throws IOException {
		return raw.string();
	}

	/** create(contentType, contentLength, source) */
	public static e0 u(w contentType, long contentLength, h_2 source) {
		return new e0(ResponseBody.create(contentType == null ? null : contentType.raw, contentLength, source.source()));
	}
}
