/*
 * Static wrappers over android.util.Log with pay_sdk as the default tag; only debug depends on
 * DebugConfig.debug, while info, warn and error always print.
 */
package com.sdk.common;

import android.util.Log;

import sdk.common.DebugConfig;

/**
 * The pay SDK's logger. Debug lines are printed only when DebugConfig.debug is set.
 */
public class Logger {
    public static final String TAG = "pay_sdk";

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        if (DebugConfig.debug) {
            // String.valueOf turns a null message into the text null, because Log rejects a null
            // message.
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
