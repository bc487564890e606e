package i;

import java.io.IOException;

/** Stand-in: obfuscated okhttp3.Interceptor; y.b_2.a(u) adds it to a real OkHttp 3.14.9 client. */
public interface u {

	d0 intercept(a chain) throws IOException;

	/** okhttp3.Interceptor.Chain; callers cast it to the i.h0.f.f_2 view. */
	interface a {
	}
}
