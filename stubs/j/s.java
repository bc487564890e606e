package j;

import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;

/** Stand-in: obfuscated okio.RealBufferedSink, a view over a real Okio buffered sink. */
public class s implements g_2 {

	public final BufferedSink raw;

	public s(n sink) {
		raw = Okio.buffer(sink.raw);
	}

	@Override
	public BufferedSink sink() {
		return raw;
	}

	public void close() throws IOException {
		raw.close();
	}
}
