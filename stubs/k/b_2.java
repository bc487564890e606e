package k;

import i.d0;
import i.e0;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;
import retrofit2.Converter;

/**
 * Stand-in: obfuscated retrofit2.Call, over a real OkHttp 3.14.9 call and a real Retrofit 2.9.0
 * converter (null: the body is handed on buffered, as an e0). As Retrofit's OkHttpCall: a 2xx body
 * is converted (204/205 give null), any other gives the buffered error body; a failed read or
 * conversion goes to onFailure; exceptions thrown by the callback are printed and swallowed.
 */
public class b_2<T> {

	public final Call raw;

	public final Converter<ResponseBody, T> converter;

	public b_2(Call raw, Converter<ResponseBody, T> converter) {
		this.raw = raw;
		this.converter = converter;
	}

	/** enqueue(callback) */
	public void c(final d_2<T> callback) {
		raw.enqueue(new Callback() {
			@Override
			public void onFailure(Call call, IOException e) {
				fail(callback, e);
			}

			@Override
			public void onResponse(Call call, Response response) {
				n<T> result;
				try (ResponseBody body = response.body()) {
					result = parse(response, body);
				} catch (Throwable t) {
					fail(callback, t);
					return;
				}
				try {
					callback.onResponse(b_2.this, result);
				} catch (Throwable t) {
					t.printStackTrace();
				}
			}
		});
	}

	@SuppressWarnings("unchecked")
	private n<T> parse(Response response, ResponseBody body) throws IOException {
		ResponseBody buffered = ResponseBody.create(body.contentType(), body.bytes());
		d0 raw = new d0(response);
		if (!response.isSuccessful()) {
			return new n<>(raw, null, new e0(buffered));
		}
		if (response.code() == 204 || response.code() == 205) {
			return new n<>(raw, null, null);
		}
		T value = converter == null ? (T) new e0(buffered) : converter.convert(buffered);
		return new n<>(raw, value, null);
	}

	private void fail(d_2<T> callback, Throwable t) {
		try {
			callback.onFailure(this, t);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
