/*
 * Adds one required integer, isProtect, stored in protect; a missing or non-integer value makes
 * construction throw JSONException.
 */
package app.net.request;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckResponse extends BaseResponse {

    public int protect;

    public CheckResponse(String resp) throws JSONException {
        super(resp);
    }

    @Override
    public void parseFields(JSONObject root) throws JSONException {
        this.protect = root.getInt("isProtect");
    }
}
