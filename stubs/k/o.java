package k;

import i.e0;
import i.y;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import k.r.f_2;
import k.r.k_2;
import k.r.w;
import okhttp3.HttpUrl;
import okhttp3.Request;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Stand-in: obfuscated retrofit2.Retrofit (+ Builder). The service proxy is its own, as the real
 * Retrofit 2.9.0 reads only retrofit2.http annotations: each method needs @f_2 (GET), takes its URL
 * from the @w argument or f_2.value(), adds the @k_2 header lines and sends a GET through the client.
 * The body converters are the real Retrofit's, built from the builder's converter factories.
 */
public class o {

	public final Retrofit raw;

	public final y client;

	public o(Retrofit raw, y client) {
		this.raw = raw;
		this.client = client;
	}

	/** create(service) */
	@SuppressWarnings("unchecked")
	public <T> T b(Class<T> service) {
		return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service}, (proxy, method, args) -> {
			if (method.getDeclaringClass() == Object.class) {
				return method.invoke(this, args);
			}
			f_2 get = method.getAnnotation(f_2.class);
			if (get == null) {
				throw new IllegalArgumentException("HTTP method annotation is required");
			}
			String url = get.value();
			Annotation[][] parameterAnnotations = method.getParameterAnnotations();
			for (int index = 0; index < parameterAnnotations.length; index++) {
				for (Annotation annotation : parameterAnnotations[index]) {
					if (annotation instanceof w) {
						url = (String) args[index];
					}
				}
			}
			Request.Builder request = new Request.Builder().url(raw.baseUrl().resolve(url));
			k_2 headers = method.getAnnotation(k_2.class);
			for (String line : headers == null ? new String[0] : headers.value()) {
				int colon = line.indexOf(':');
				request.header(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
			}
			Type type = ((ParameterizedType) method.getGenericReturnType()).getActualTypeArguments()[0];
			return new k.b_2<>(client.raw.newCall(request.build()),
					type == e0.class ? null : raw.responseBodyConverter(type, method.getAnnotations()));
		});
	}

	public static class b_2 {

		/** callFactory */
		public y b;

		/** converterFactories */
		public final List<Converter.Factory> d = new ArrayList<>();

		public HttpUrl baseUrl;

		/** baseUrl(url) */
		public b_2 a(String url) {
			baseUrl = HttpUrl.get(url);
			return this;
		}

		/** build() */
		public o b() {
			Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl).callFactory(b.raw);
			for (Converter.Factory factory : d) {
				builder.addConverterFactory(factory);
			}
			return new o(builder.build(), b);
		}
	}
}
