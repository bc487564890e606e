/*
 * Reads device and app facts from Android services and the default locale. Most getters turn a
 * missing value or a failure into an empty string, so callers can join the results into records
 * without null checks. getVersionName goes through getPackageInfo, which gives null on any error.
 */
package app.base.util.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import app.util.DeviceUtils;

import java.util.Locale;

/**
 * Device and app facts for the statistics records and the game.
 */
public class DeviceInfo {

    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null; returning "" keeps records from carrying "null".
        return androidId == null ? "" : androidId;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getMac(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The Wi-Fi service or its connection info may be missing; any exception gives "".
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getImei(Context context) {
        try {
            // A SecurityException without phone-state permission, or a missing service, is caught
            // and gives "".
            String imei = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // versionName itself may still be null even when the package info is found.
        return info == null ? "" : info.versionName;
    }

    public static int getAppVersion(Context context) {
        // Delegates to DeviceUtils and, unlike the other getters, returns a number.
        return DeviceUtils.getVersionCode(context);
    }

    /** The store that installed the app, "" when unknown. */
    public static String getChannel(Context context) {
        // The package manager returns null when no installer is recorded for the package.
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }

    public static String getCountry(Context context) {
        // Both locale getters ignore the context and read the default locale, e.g. "US" and "en".
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage(Context context) {
        return Locale.getDefault().getLanguage();
    }

    /** The active network's type name (e.g. "WIFI"), "" when offline. */
    public static String getNetType(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network == null ? "" : network.getTypeName();
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flags 0 asks only for the basic package info; NameNotFoundException or any other
            // error gives null.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
