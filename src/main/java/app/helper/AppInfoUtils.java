/*
 * Answers install questions from the version code stored in the app's preferences, and finds the
 * name of the current process. isNewUser checks only whether the key exists. isUpgrade compares
 * the stored value with the running version code.
 */
package app.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import app.sdk.bridge.PrefsHelper;
import app.base.util.device.DeviceInfo;

/**
 * Install facts read from the version code that AppInitializer stores after each full start.
 */
public class AppInfoUtils {

    /** No version code stored yet: the SDKs have never finished starting on this install. */
    public static boolean isNewUser() {
        return !PrefsHelper.getInstance().prefs.contains("key_version_code");
    }

    /** The stored version code is older than the running one. */
    public static boolean isUpgrade(Context context) {
        int storedVersion = PrefsHelper.getInstance().prefs.getInt("key_version_code", 0);
        // A stored 0 or a missing key counts as no upgrade; e.g. stored 12 and running 13 is an
        // upgrade, stored 13 and running 13 is not.
        return storedVersion > 0 && storedVersion < DeviceInfo.getAppVersion(context);
    }

    /** The name of this process, or the package name when it can't be found. */
    public static String getProcessName(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                // Finds this process by its pid among the running app processes.
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        // Also the result when the activity service or the process list is unavailable.
        return context.getPackageName();
    }
}
