/*
 * Base for one-shot GET requests: a subclass supplies query parameters and a response parser, and
 * send builds the URL, hands it to the HTTP client and turns the status and body into a numeric
 * result for the caller. Completion can come from the client or from an optional timeout posted on
 * the main looper. Whichever arrives first wins, and the later one is dropped. Parsing and the
 * caller's callback both run on the main looper.
 */
package app.net.request;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import app.impl.HttpClient;
import app.util.Logger;

import java.util.Map;

public abstract class AbsRequest<Result> {

    public final String tag, url;

    /**
     * Set by the first send; a second send on the same instance throws IllegalStateException.
     */
    public boolean executed = false;

    /**
     * When null, no timeout is scheduled; the subclasses shown set it in their constructors.
     */
    public Long timeoutMillis;
    /**
     * Keeps the pending timeout runnable so that a reply from the client can cancel it.
     */
    public Runnable timeoutTask = null;

    public static final Handler mainHandler;
    public static final Integer successCode;
    static {
        // Bound to the main looper, whatever thread first loads this class; results and timeouts
        // run there.
        mainHandler = new Handler(Looper.getMainLooper());
        successCode = 200;
    }

    public AbsRequest(String tag, String url) {
        // A trailing '?' is rejected because send appends its own '?' before the parameters.
        if (TextUtils.isEmpty(url) || url.endsWith("?")) {
            throw new IllegalArgumentException();
        }
        if (TextUtils.isEmpty(tag)) {
            tag = "AbsRequest";
        }

        this.tag = tag;
        this.url = url;
    }

    public abstract Map<String, String> getParams();

    public void send(HttpExecutor executor, ResultCallback<Result> callback) {
        // Locks the instance so two concurrent sends cannot both pass the executed check.
        synchronized (this) {
            if (executed) {
                throw new IllegalStateException("One request must only be used once");
            }
            executed = true;

            // Pairs are joined as key=value in the map's iteration order, without encoding. For
            // example, /api/v1/check with country=US and cid=3 becomes
            // /api/v1/check?country=US&cid=3.
            StringBuilder sb = new StringBuilder();
            sb.append(url);

            Map<String, String> params = getParams();
            if (params != null && !params.isEmpty()) {
                boolean first = true;

                sb.append("?");
                for (String key : params.keySet()) {
                    if (first) {
                        first = false;
                    } else {
                        sb.append("&");
                    }
                    sb.append(key);
                    sb.append("=");
                    sb.append(params.get(key));
                }
            }

            final HttpExecutor.Callback httpExecutorCallback = new HttpExecutor.Callback() {

                // Blocks a second completion, such as the timeout firing after the client replied
                // or the reverse. onFinish is synchronized, so the check and the set happen
                // together.
                private boolean finished = false;

                @Override
                public synchronized void onFinish(final Integer code, final String resp) {
                    if (finished) {
                        return;
                    }
                    finished = true;

                    // Cancels the pending timeout once a response arrives. On the timeout path it
                    // is removed while already running.
                    if (timeoutTask != null) {
                        try {
                            mainHandler.removeCallbacks(timeoutTask);
                        } catch (Throwable ignored) {
                        }
                        timeoutTask = null;
                    }

                    Logger.logTagged(tag, "onFinish: requestCode=", code, ", resp=", resp);

                    // The result is delivered on mainHandler's looper.
                    mainHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Only status 200 is parsed, and a parse failure of any kind maps to
                            // -14.
                            if (successCode.equals(code)) {
                                try {
                                    Result result = parseResponse(resp);
                                    callback.onFinish(0, result);

                                } catch (Throwable e) {
                                    Logger.logError(tag, "onFinish: ", e);
                                    callback.onFinish(-14, null);
                                }

                            } else {
                                // A null code means no response, as on the timeout path, and gives
                                // -12; any other non-200 code gives -13.
                                callback.onFinish(code != null ? -13 : -12, null);
                            }
                        }
                    });
                }
            };

            HttpClient client;
            try {
                // The executor must be an HttpClient; any other type ends in
                // IllegalMonitorStateException.
                client = (HttpClient) executor;
            } catch (Throwable e) {
                throw new IllegalMonitorStateException();
            }
            client.execute(sb.toString(), httpExecutorCallback);

            // Scheduled after execute hands off the URL. When it fires, it completes the callback
            // with a null code and a null body.
            if (timeoutMillis != null) {
                mainHandler.postDelayed(timeoutTask = new Runnable() {
                    @Override
                    public void run() {
                        httpExecutorCallback.onFinish(null, null);
                    }
                }, timeoutMillis);
            }
        }
    }

    public abstract Result parseResponse(String resp) throws Throwable;

    public interface ResultCallback<Result> {

        // result == -12, if cannot get response.
        // result == -13, if status code (responseCode) !== 200.
        // result == -14, if cannot parse response.
        //
        // if result == 0, success!
        void onFinish(int result, Result response);

    }
}
