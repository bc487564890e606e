package j;

import okio.Buffer;
import okio.BufferedSink;
import okio.BufferedSource;

/**
 * Stand-in: obfuscated okio.Buffer, a view over the real Okio one. The field b is its size,
 * refreshed on construction and after each call here.
 */
public class f_2 implements g_2, h_2 {

	public final Buffer raw;

	public long b;

	public f_2() {
		this(new Buffer());
	}

	public f_2(Buffer raw) {
		this.raw = raw;
		b = raw.size();
	}

	@Override
	public BufferedSink sink() {
		return raw;
	}

	@Override
	public BufferedSource source() {
		return raw;
	}

	/** write(source, byteCount) */
	public void e(f_2 source, long byteCount) {
		raw.write(source.raw, byteCount);
		b = raw.size();
		source.b = source.raw.size();
	}

	/** clear() */
	public void d() {
		raw.clear();
		b = 0;
	}

	/** readUtf8() */
	public String m0() {
		String text = raw.readUtf8();
		b = 0;
		return text;
	}

	@Override
	public f_2 clone() {
		return new f_2(raw.clone());
	}
}
