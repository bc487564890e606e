package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphResponse: the answer's JSON object (b) or its error (c_4).
 */
public class GraphResponse {
    public JSONObject b;
    public FacebookException c_4;

    @Override
    public String toString() {
        return "{GraphResponse: " + b + ", error: " + c_4 + "}";
    }
}
