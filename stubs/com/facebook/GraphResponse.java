package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's GraphResponse: the answer's JSON object or its error.
 */
public class GraphResponse {
    JSONObject jsonObject;
    FacebookException error;

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    public FacebookException getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{GraphResponse: " + jsonObject + ", error: " + error + "}";
    }
}
