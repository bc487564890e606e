package k;

/** Stand-in: obfuscated retrofit2.Utils (its checkNotNull only). */
public final class q {

	public static <T> T b(T object, String message) {
		if (object == null) {
			throw new NullPointerException(message);
		}
		return object;
	}
}
