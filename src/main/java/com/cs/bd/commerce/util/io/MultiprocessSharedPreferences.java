/*
 * Adds MODE_MULTI_PROCESS to the caller's mode bits before asking the context for the preferences;
 * the other bits pass through unchanged.
 */
package com.cs.bd.commerce.util.io;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences that re-read the file when another process of the app wrote it.
 */
public class MultiprocessSharedPreferences {

    public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
        return context.getSharedPreferences(name, mode | Context.MODE_MULTI_PROCESS);
    }
}
