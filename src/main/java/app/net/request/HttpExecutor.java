package app.net.request;

/**
 * AbsRequest.send accepts only HttpClient implementations and throws IllegalMonitorStateException
 * for any other.
 */
public interface HttpExecutor {

    interface Callback {
        // code is null if there is no response, e.g. after the timeout.
        void onFinish(Integer code, String resp);
    }
}
