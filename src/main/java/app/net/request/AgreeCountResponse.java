/*
 * Accepts any body that passes the base status and message checks and reads nothing more.
 */
package app.net.request;

import org.json.JSONException;
import org.json.JSONObject;

public class AgreeCountResponse extends BaseResponse {

    public AgreeCountResponse(String resp) throws JSONException {
        super(resp);
    }

    @Override
    public void parseFields(JSONObject root) throws JSONException {
        // NOP.
    }
}
