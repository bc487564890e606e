package k;

import i.d0;
import i.e0;

/** Stand-in: obfuscated retrofit2.Response: a the raw response, b the body, c the error body. */
public class n<T> {

	public final d0 a;

	public final T b;

	public final e0 c;

	public n(d0 raw, T body, e0 errorBody) {
		a = raw;
		b = body;
		c = errorBody;
	}
}
