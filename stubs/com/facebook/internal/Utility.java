package com.facebook.internal;

import android.util.Log;

/**
 * Stand-in for the Facebook SDK's Utility: debug logging.
 */
public final class Utility {
    public static void logd(String tag, Exception e) {
        // This stub always logs, while the SDK logs only when debug logging is enabled.
        Log.d(tag, e.getClass().getSimpleName() + ": " + e.getMessage());
    }
}
