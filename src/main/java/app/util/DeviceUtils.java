/*
 * Reads device facts from a Context: an upper-case country code and the app's version code. Both
 * methods log lookup failures and return fallbacks instead of throwing.
 */
package app.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

public class DeviceUtils {

    public static String androidId;

    public static String getCountry2(Context context) {
        String result = null;
        try {
            TelephonyManager tm = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            if (tm != null) {
                // An empty SIM country, or an exception here, sends control to the locale fallback
                // below.
                result = tm.getSimCountryIso().toUpperCase();
            }
        } catch (Throwable e) {
            Logger.logError("Utils", "getCountry: ", e);
        }
        // Fall back to the locale, then to "ZZ".
        if (TextUtils.isEmpty(result)) {
            result = Locale.getDefault().getCountry().toUpperCase();
        }
        return TextUtils.isEmpty(result) ? "ZZ" : result;
    }

    public static int getVersionCode(Context context) {
        PackageManager pm = context.getPackageManager();
        PackageInfo pi = null;
        try {
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logError("Utils", "getVersionCode: ", e);
        }
        // -1 means the package info could not be read.
        return (pi != null) ? pi.versionCode : -1;
    }
}
