/*
 * Describes one HTTP call: its final URL, method, headers and optional body. Builder collects a
 * base url, a path extension and query params, and build joins them into that URL.
 */
package net.http.client.request;

import android.net.Uri;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {
    public final String url;
    public final String method;
    public final Map<String, String> headers;
    public final String content;

    public Request(String url, String method, Map<String, String> headers, String content) {
        this.url = url;
        this.method = method;
        // This is the builder's own map, kept by reference rather than copied.
        this.headers = headers;
        this.content = content;
    }

    public static class Builder {
        public String url;
        public String urlExtension = "";
        public String method = "GET";
        public String content;
        public Map<String, String> headers = new HashMap<>();
        public Map<String, String> params = new LinkedHashMap<>();

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * The params go URL-encoded into the query; the content is the body.
         */
        public Request build() {
            // The extension is appended as plain text, then the params are URL-encoded in
            // insertion order; for example, HOST with "/openid" and access_token=abc gives HOST +
            // "/openid?access_token=abc".
            Uri.Builder uri = Uri.parse(url + urlExtension).buildUpon();
            for (Map.Entry<String, String> param : params.entrySet()) {
                uri.appendQueryParameter(param.getKey(), param.getValue());
            }
            return new Request(uri.build().toString(), method, headers, content);
        }
    }
}
