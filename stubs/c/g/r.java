package c.g;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

/**
 * Stand-in for the Facebook SDK's Graph callback that hands the answer's "data" array on
 * (null when the request failed).
 */
public class r implements GraphRequest.Callback {
    private final GraphRequest.GraphJSONArrayCallback callback;

    public r(GraphRequest.GraphJSONArrayCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        if (callback != null) {
            callback.onCompleted(response.getJSONObject() == null ? null : response.getJSONObject().optJSONArray("data"), response);
        }
    }
}
