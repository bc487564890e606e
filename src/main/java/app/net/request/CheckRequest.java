/*
 * Builds the check request: country, vcode, cid and traceId are required, said is optional, and
 * the reply is parsed into a CheckResponse.
 */
package app.net.request;

import android.text.TextUtils;

import androidx.collection.ArrayMap;

import payapi.core.util.ArrayUtils;

import java.io.Serializable;
import java.util.Map;

public class CheckRequest extends AbsRequest<CheckResponse> {

    public String country;
    public Integer vcode, cid;
    public String traceId, said;

    public CheckRequest() {
        super("CheckRequest", "/api/v1/check");
        // A 1.5-second timeout; without a reply by then, the caller gets result -12.
        super.timeoutMillis = 1500L;
    }

    @Override
    public Map<String, String> getParams() {
        // A null among these throws inside send after executed is already set, so the instance
        // cannot be retried.
        if (ArrayUtils.hasNull(new Serializable[]{country, vcode, cid, traceId})) {
            throw new IllegalStateException();
        }

        Map<String, String> params = new ArrayMap<>();
        params.put("country", String.valueOf(country));
        params.put("vcode", String.valueOf(vcode));
        params.put("cid", String.valueOf(cid));
        params.put("traceid", String.valueOf(traceId));
        if (!TextUtils.isEmpty(said)) {
            params.put("said", String.valueOf(said));
        }
        return params;
    }

    @Override
    public CheckResponse parseResponse(String resp) throws Throwable {
        return new CheckResponse(resp);
    }
}
