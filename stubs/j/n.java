package j;

import okio.GzipSink;

/** Stand-in: obfuscated okio.GzipSink, a view over the real Okio one. */
public class n {

	public final GzipSink raw;

	public n(g_2 sink) {
		raw = new GzipSink(sink.sink());
	}
}
