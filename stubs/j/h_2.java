package j;

import java.io.IOException;

import okio.BufferedSource;

/** Stand-in: obfuscated okio.BufferedSource, a view over the real Okio one. */
public interface h_2 {

	BufferedSource source();

	/** request(byteCount) */
	default void request(long byteCount) throws IOException {
		source().request(byteCount);
	}

	/** buffer(): a view of the live buffer */
	default f_2 B() {
		return new f_2(source().buffer());
	}
}
