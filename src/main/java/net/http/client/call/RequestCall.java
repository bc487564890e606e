/*
 * Pairs a built Request with an optional callback. execute performs the request over
 * HttpURLConnection on the calling thread, while RequestDispatcher runs it on its worker thread
 * and uses the callback.
 */
package net.http.client.call;

import net.http.client.ResponseCallback;
import net.http.client.request.Request;
import net.http.client.response.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class RequestCall {
    public final Request request;
    public final ResponseCallback callback;

    public RequestCall(Request request, ResponseCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    /**
     * Runs the request on the calling thread.
     */
    public Response execute() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            // Connecting and each read give up after 15000 ms, surfacing as an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod(request.method);
            for (Map.Entry<String, String> header : request.headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // A body is written, as UTF-8, only when content is set; otherwise the request sends
            // no output.
            if (request.content != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(request.content.getBytes("UTF-8"));
                out.close();
            }
            Response response = new Response();
            // getResponseCode performs the exchange, and a failure here throws IOException out of
            // execute.
            response.code = connection.getResponseCode();
            response.message = connection.getResponseMessage();
            // Statuses of 400 and above are read from the error stream, so error bodies still
            // reach the caller; a null stream leaves the body as "".
            InputStream in = response.code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; in != null && (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
            response.body = body.toString("UTF-8");
            return response;
        } finally {
            // The connection is released whether the read succeeded or threw.
            connection.disconnect();
        }
    }
}
