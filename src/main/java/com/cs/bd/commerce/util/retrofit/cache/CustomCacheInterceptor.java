/*
 * An OkHttp interceptor that stores one cache key's last successful response in its own file under
 * cache/custom_cache. intercept loads that file first and returns a fresh entry without calling
 * the chain. Otherwise the chain runs: a successful response overwrites the file, and a network
 * IOException falls back to the stored entry. The file holds only the save time, code, content
 * type and body, so response headers are never kept.
 */
package com.cs.bd.commerce.util.retrofit.cache;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.ByteString;

/**
 * Keeps the last successful response under the caller's key, in a file of its own. cache_both:
 * within the CacheControl's max-age the stored response is answered without network; past it the
 * network is asked, and if the network fails the stale stored response is answered.
 */
public class CustomCacheInterceptor implements Interceptor {

	public enum CacheType {
		cache_both
	}

	public CacheControl mCacheControl;

	public File mFile;

	public CustomCacheInterceptor(Builder builder) {
		mCacheControl = builder.mCacheControl;
		// The file is named by the MD5 hex of the key, so the name has a fixed length and no path
		// characters, and the same key always maps to the same file.
		mFile = new File(new File(builder.mContext.getCacheDir(), "custom_cache"), ByteString.encodeUtf8(builder.mCacheKey).md5().hex());
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Response cached = load(chain.request());
		// max-age is in seconds, so max-age=300 gives 300000 ms. A CacheControl without max-age
		// returns -1, which gives -1000: the entry is then never fresh and serves only as a
		// fallback.
		long maxAge = mCacheControl.maxAgeSeconds() * 1000L;
		if (cached != null && System.currentTimeMillis() - cached.receivedResponseAtMillis() < maxAge) {
			return cached;
		}

		Response response;
		try {
			response = chain.proceed(chain.request());
		} catch (IOException e) {
			// Only an IOException triggers the fallback; an HTTP error status is a normal
			// response, returned as is and not saved.
			if (cached != null) {
				return cached;
			}
			throw e;
		}
		if (response.isSuccessful()) {
			save(response);
		}
		return response;
	}

	private Response load(Request request) {
		// Any read failure, such as a missing or truncated file, returns null, which means no
		// cache.
		try (DataInputStream in = new DataInputStream(new FileInputStream(mFile))) {
			// Fields are read in exactly the order save writes them, so a change to one method
			// needs the same change in the other.
			long time = in.readLong();
			int code = in.readInt();
			String contentType = in.readUTF();
			byte[] body = new byte[in.readInt()];
			in.readFully(body);
			Response.Builder builder = new Response.Builder().request(request).protocol(Protocol.HTTP_1_1)
					.code(code).message("OK").sentRequestAtMillis(time).receivedResponseAtMillis(time);
			// A copy without a body is attached as cacheResponse, because OkHttp rejects a
			// cacheResponse that has a body.
			Response cacheResponse = builder.build();
			// An empty stored content type becomes a null MediaType.
			return builder.body(ResponseBody.create(contentType.isEmpty() ? null : MediaType.get(contentType), body))
					.cacheResponse(cacheResponse).build();
		} catch (IOException e) {
			return null;
		}
	}

	private void save(Response response) throws IOException {
		// peekBody copies the body without consuming it, so the response returned to the caller
		// can still be read; Long.MAX_VALUE copies the whole body into memory.
		ResponseBody body = response.peekBody(Long.MAX_VALUE);
		byte[] bytes = body.bytes();
		// Creates custom_cache on the first save; after that the file is overwritten whole.
		mFile.getParentFile().mkdirs();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(mFile))) {
			// The stored time is the save time, not the time the response was received, and
			// freshness is measured from it.
			out.writeLong(System.currentTimeMillis());
			out.writeInt(response.code());
			out.writeUTF(body.contentType() == null ? "" : body.contentType().toString());
			out.writeInt(bytes.length);
			out.write(bytes);
		}
	}

	public static class Builder {

		public Context mContext;

		public CacheType mCacheType;

		public CacheControl mCacheControl;

		public String mCacheKey;

		public Builder(Context context, CacheType cacheType) {
			mContext = context;
			mCacheType = cacheType;
		}

		public Builder setCacheControl(CacheControl cacheControl) {
			mCacheControl = cacheControl;
			return this;
		}

		public Builder setCacheKey(String cacheKey) {
			mCacheKey = cacheKey;
			return this;
		}

		public CustomCacheInterceptor build() {
			return new CustomCacheInterceptor(this);
		}
	}
}
