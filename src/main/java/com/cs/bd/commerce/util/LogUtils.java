/*
 * A global switch for info logging; it is off by default, so nothing prints until
 * setShowLog(true).
 */
package com.cs.bd.commerce.util;

import android.util.Log;

public class LogUtils {

	public static boolean sShowLog = false;

	public static void setShowLog(boolean showLog) {
		sShowLog = showLog;
	}

	public static void i(String tag, String msg) {
		if (sShowLog) {
			Log.i(tag, msg);
		}
	}
}
