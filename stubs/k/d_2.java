package k;

/** Stand-in: obfuscated retrofit2.Callback. */
public interface d_2<T> {

	void onResponse(b_2<T> call, n<T> response);

	void onFailure(b_2<T> call, Throwable t);
}
