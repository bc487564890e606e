/*
 * Parses a JSON reply once, at construction. It keeps the raw text, reads status, requires
 * message, and then lets the subclass read its own fields through parseFields.
 */
package app.net.request;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResponse {

    public String status;
    public String rawResp;

    public BaseResponse(String rawResp) throws JSONException {
        if (TextUtils.isEmpty(rawResp)) {
            throw new JSONException("rawResp is null or empty");
        }
        this.rawResp = rawResp;

        JSONObject root = new JSONObject(rawResp);
        this.status = root.getString("status");
        // Throws if "message" is missing.
        root.getString("message");

        // Runs before subclass field initializers, so a subclass field given an initial value
        // would overwrite what parseFields set.
        parseFields(root);
    }

    /**
     * The comparison is exact, so "SUCCESS" or a null status counts as failure.
     */
    public boolean isSuccess() {
        return "success".equals(status);
    }

    @Override
    public String toString() {
        return rawResp;
    }

    public abstract void parseFields(JSONObject root) throws JSONException;
}
