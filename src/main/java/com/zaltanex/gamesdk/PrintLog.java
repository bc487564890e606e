/*
 * Writes debug and error lines to the Android log, but only while the shared enabled flag is true;
 * the one-argument d uses TAG.
 */
package com.zaltanex.gamesdk;

import android.util.Log;

/**
 * The game SDK's own log; GameSdkApi.enableLog switches it.
 */
public class PrintLog {
    public static final String TAG = "GameSdk";
    public static boolean enabled = true;

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            // String.valueOf turns a null message into the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (enabled) {
            Log.e(tag, String.valueOf(msg));
        }
    }
}
