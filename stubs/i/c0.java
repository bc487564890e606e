package i;

import j.g_2;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.BufferedSink;

/** Stand-in: obfuscated okhttp3.RequestBody, convertible both ways to the real OkHttp 3.14.9 one. */
public abstract class c0 {

	/** The real body this one views, or null for a body written in the project's code. */
	public RequestBody raw;

	public abstract w contentType();

	public abstract long contentLength() throws IOException;

	public abstract void writeTo(g_2 sink) throws IOException;

	public static c0 of(final RequestBody body) {
		c0 view = new c0() {
			@Override
			public w contentType() {
				return body.contentType() == null ? null : new w(body.contentType());
			}

			@Override
			public long contentLength() throws IOException {
				return body.contentLength();
			}

			@Override
			public void writeTo(g_2 sink) throws IOException {
				body.writeTo(sink.sink());
			}
		};
		view.raw = body;
		return view;
	}

	public RequestBody toRaw() {
		if (raw != null) {
			return raw;
		}
		return new RequestBody() {
			@Override
			public MediaType contentType() {
				return c0.this.contentType() == null ? null : c0.this.contentType().raw;
			}

			@Override
			public long contentLength() throws IOException {
				return c0.this.contentLength();
			}

			@Override
			public void writeTo(final BufferedSink sink) throws IOException {
				c0.this.writeTo(() -> sink);
			}
		};
	}
}
