/*
 * Receives the outcome of a queued call: an exception or the finished response.
 */
package net.http.client;

import net.http.client.response.Response;

public interface ResponseCallback {
    void onError(Exception e);

    void onComplete(Response response);
}
