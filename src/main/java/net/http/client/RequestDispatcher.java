/*
 * Queues calls on a single-thread executor, so they run one at a time in the order they were
 * enqueued, then passes each result or exception to the call's own callback on that worker thread.
 */
package net.http.client;

import net.http.client.call.RequestCall;
import net.http.client.response.Response;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs enqueued calls one after another on a worker thread; the callbacks run there too.
 */
public class RequestDispatcher {
    private static final RequestDispatcher INSTANCE = new RequestDispatcher();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static RequestDispatcher getInstance() {
        return INSTANCE;
    }

    public void enqueue(final RequestCall call) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Response response;
                try {
                    response = call.execute();
                } catch (Exception e) {
                    // Any exception, not only IOException, goes to onError, and onComplete is then
                    // skipped.
                    call.callback.onError(e);
                    return;
                }
                call.callback.onComplete(response);
            }
        });
    }
}
