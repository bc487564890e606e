/*
 * Caches A/B answers per url in abTestStore together with their save time, and builds the device
 * JSON sent to the pay server. The cache works only after abTestStore is assigned; until then,
 * reads return null and saves are dropped.
 */
package pay.helper;

import android.content.Context;
import android.os.Build;

import abtest.cache.AbTestStore;
import app.base.util.device.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class ArrayUtils {
    /** How long a saved A/B answer is used before the server is asked again. */
    public static final long CACHE_SPAN = 8 * 60 * 60 * 1000L;
    public static AbTestStore abTestStore;

    /** The A/B answer saved for url while it is younger than CACHE_SPAN, else null. */
    public static String getCachedResponse(Context context, String url) {
        if (abTestStore == null) {
            return null;
        }
        // The save time is kept beside the answer, under url plus "#time".
        String time = abTestStore.getValue(url + "#time");
        // An answer saved at time t is served until t + 28,800,000 ms; at exactly that age it
        // counts as expired.
        if (time == null || System.currentTimeMillis() - Long.parseLong(time) >= CACHE_SPAN) {
            return null;
        }
        return abTestStore.getValue(url);
    }

    public static void saveCachedResponse(Context context, String url, String value, long time) {
        if (abTestStore != null) {
            abTestStore.putValue(url, value);
            abTestStore.putValue(url + "#time", String.valueOf(time));
        }
    }

    /**
     * The device block sent with every pay server request.
     */
    public static JSONObject getDeviceInfo() throws JSONException {
        // Uses the context held by payapi.core.PayApi, which must be available before this is
        // called.
        Context context = payapi.core.PayApi.getContext();
        JSONObject device = new JSONObject();
        device.put("android_id", DeviceInfo.getDeviceId(context));
        device.put("country", DeviceInfo.getCountry(context));
        device.put("language", DeviceInfo.getLanguage(context));
        device.put("model", Build.MODEL);
        device.put("os_version", Build.VERSION.RELEASE);
        device.put("package_name", DeviceInfo.getPackageName(context));
        device.put("version_code", DeviceInfo.getAppVersion(context));
        return device;
    }
}
