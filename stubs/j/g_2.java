package j;

import okio.BufferedSink;

/** Stand-in: obfuscated okio.BufferedSink, a view over the real Okio one. */
public interface g_2 {

	BufferedSink sink();
}
