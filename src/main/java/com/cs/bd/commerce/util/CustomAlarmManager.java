/*
 * A process-wide singleton that caches one CustomAlarm per module name, so every caller of a
 * module shares the same listener map and can replace that module's alarms.
 */
package com.cs.bd.commerce.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one CustomAlarm per module name.
 */
public class CustomAlarmManager {

	public static CustomAlarmManager sInstance;

	public Context mContext;

	public final Map<String, CustomAlarm> mAlarms = new HashMap<>();

	public CustomAlarmManager(Context context) {
		// Keeps the application context, so the singleton never holds on to an activity.
		mContext = context.getApplicationContext();
	}

	public static synchronized CustomAlarmManager getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CustomAlarmManager(context);
		}
		return sInstance;
	}

	public synchronized CustomAlarm getAlarm(String module) {
		CustomAlarm alarm = mAlarms.get(module);
		if (alarm == null) {
			alarm = new CustomAlarm(mContext, module);
			mAlarms.put(module, alarm);
		}
		return alarm;
	}
}
