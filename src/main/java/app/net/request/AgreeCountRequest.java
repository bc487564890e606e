/*
 * Sends the agree-count request. getParams throws IllegalStateException if any field except said
 * is null, and the reply is parsed with no fields beyond the base checks.
 */
package app.net.request;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import payapi.core.util.ArrayUtils;

import java.io.Serializable;
import java.util.Map;

public class AgreeCountRequest extends AbsRequest<AgreeCountResponse> {

    public String country;
    public Integer vcode, cid, agree, scene;
    public String traceId, said;

    public AgreeCountRequest() {
        super("AgreeCountRequest", "/api/v1/agreeCount");
        // A 20-second timeout; without a reply by then, the caller gets result -12.
        super.timeoutMillis = 20000L;
    }

    @Override
    public Map<String, String> getParams() {
        if (ArrayUtils.hasNull(new Serializable[]{country, vcode, cid, traceId, agree, scene})) {
            throw new IllegalStateException();
        }

        Map<String, String> params = new ArrayMap<>();
        params.put("country", String.valueOf(country));
        params.put("vcode", String.valueOf(vcode));
        params.put("cid", String.valueOf(cid));
        params.put("traceid", String.valueOf(traceId));
        // The agree value goes out under the key "agress"; renaming this key changes the query
        // that is sent.
        params.put("agress", String.valueOf(agree));
        params.put("scene", String.valueOf(scene));
        // said is added only when non-empty, so a null or "" said leaves it out of the query.
        if (!TextUtils.isEmpty(said)) {
            params.put("said", String.valueOf(said));
        }
        return params;
    }

    @Override
    public AgreeCountResponse parseResponse(String resp) throws Throwable {
        return new AgreeCountResponse(resp);
    }

}
