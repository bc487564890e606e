package c.g;

import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

/**
 * Stand-in for the Facebook SDK's Graph callback that hands the answer's JSON object on.
 */
public class q implements GraphRequest.Callback {
    private final GraphRequest.GraphJSONObjectCallback callback;

    public q(GraphRequest.GraphJSONObjectCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onCompleted(GraphResponse response) {
        if (callback != null) {
            callback.onCompleted(response.getJSONObject(), response);
        }
    }
}
