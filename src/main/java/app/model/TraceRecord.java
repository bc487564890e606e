/*
 * Carries one trace entry and converts it to and from a JSON object keyed with m-prefixed names,
 * so toJson output can be read back by fromJson.
 */
package app.model;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class TraceRecord {

    public long timestamp;
    public String traceId;
    public String said;
    public int agreement;
    public int scene;

    public static TraceRecord fromJson(String json) throws JSONException {
        JSONObject root = new JSONObject(json);

        TraceRecord r = new TraceRecord();

        r.timestamp = root.getLong("mTimestamp");
        r.traceId = root.getString("mTraceId");
        // said is the only optional key: optString yields an empty string when mSaid is missing.
        // The other four keys throw JSONException if absent or of the wrong type.
        r.said = root.optString("mSaid");
        r.agreement = root.getInt("mAgreement");
        r.scene = root.getInt("mScene");

        return r;
    }

    public String toJson() throws JSONException {
        JSONObject root = new JSONObject();

        root.put("mTimestamp", timestamp);
        root.put("mTraceId", traceId);
        // A null or empty said is left out, so fromJson reads it back as an empty string rather
        // than null.
        if (!TextUtils.isEmpty(said)) {
            root.put("mSaid", said);
        }
        root.put("mAgreement", agreement);
        root.put("mScene", scene);

        return root.toString();
    }

    @Override
    public String toString() {
        // Strings are appended as they are, and a null said appears as "null" inside quotes,
        // unlike toJson, which omits it.
        final StringBuilder sb = new StringBuilder("{");
        sb.append("\"mTimestamp\":")
            .append(timestamp)
            .append(",\"mTraceId\":\"");
        sb.append(traceId).append('\"').append(",\"mSaid\":\"");
        sb.append(said).append('\"').append(",\"mAgreement\":");
        sb.append(agreement)
            .append(",\"mScene\":")
            .append(scene)
            .append('}');
        return sb.toString();
    }
}
