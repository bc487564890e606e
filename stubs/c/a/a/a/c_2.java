package c.a.a.a;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Billing Library's purchase: the purchase JSON as the store signed it
 * (a_4), its signature (b) and the parsed JSON (c_4).
 */
public class c_2 {
    public final String a_4;
    public final String b;
    public final JSONObject c_4;

    public c_2(String json, String signature) throws JSONException {
        a_4 = json;
        b = signature;
        c_4 = new JSONObject(json);
    }

    @Override
    public String toString() {
        return "Purchase. Json: " + a_4;
    }
}
