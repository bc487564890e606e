/*
 * Offers null-tolerant array checks and caches two device values in static fields that init fills
 * once and callers read directly.
 */
package payapi.core.util;

import android.content.Context;

import app.base.util.device.DeviceInfo;

/**
 * Array helpers, plus the device's hardware id and the app's uid that the GDPR trace id is built from.
 */
public class ArrayUtils {

    public static String hardwareId, uid;

    public static int getLength(Object[] array) {
        return array == null ? 0 : array.length;
    }

    /**
     * A null array itself counts as holding a null; an empty array does not.
     */
    public static boolean hasNull(Object[] array) {
        if (array == null) {
            return true;
        }
        for (Object o : array) {
            if (o == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each value is filled only while it is still null, so later calls with another context keep
     * the first results.
     */
    public static void init(Context context) {
        if (hardwareId == null) {
            hardwareId = DeviceInfo.getDeviceId(context);
        }
        if (uid == null) {
            uid = String.valueOf(context.getApplicationInfo().uid);
        }
    }
}
