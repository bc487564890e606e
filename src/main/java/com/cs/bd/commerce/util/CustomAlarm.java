/*
 * Schedules one-shot AlarmManager alarms per integer id that set up their own successor, and keeps
 * each id's last-run time in a SharedPreferences the caller passes in. Keys are scoped by module
 * name, so two modules can use the same id without clashing. mListeners keeps the latest listener
 * for each id, which lets a new schedule cancel the previous one.
 */
package com.cs.bd.commerce.util;

import android.app.AlarmManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * The alarms of one module: repeating tasks by id, and the time each id last ran, kept in the
 * caller's preferences.
 */
public class CustomAlarm {

	public Context mContext;

	public String mModule;

	public final Map<Integer, AlarmManager.OnAlarmListener> mListeners = new HashMap<>();

	public CustomAlarm(Context context, String module) {
		mContext = context;
		mModule = module;
	}

	private String getKey(int id) {
		// For module ad and id 3 the key is custom_alarm_ad_3; the same string is both the
		// preference key and the alarm tag.
		return "custom_alarm_" + mModule + "_" + id;
	}

	public void saveTriggerTime(SharedPreferences preferences, int id) {
		preferences.edit().putLong(getKey(id), System.currentTimeMillis()).apply();
	}

	public long getTriggerTime(SharedPreferences preferences, int id) {
		// Returns 0 when the id never ran, which puts any last-run-plus-interval time in the past.
		return preferences.getLong(getKey(id), 0L);
	}

	/**
	 * Runs the task at triggerAtMillis, then every interval after each run. An alarm set before
	 * under the same id is cancelled.
	 */
	public synchronized void alarmRepeat(final int id, long triggerAtMillis, final long interval, final Runnable task) {
		AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		AlarmManager.OnAlarmListener listener = new AlarmManager.OnAlarmListener() {
			@Override
			public void onAlarm() {
				// The next alarm is set before the task runs, so a task that throws still leaves
				// it pending. The next run is one interval after this alarm fired, not after its
				// planned time, so delays add up.
				alarmRepeat(id, System.currentTimeMillis() + interval, interval, task);
				task.run();
			}
		};
		// put returns the listener being replaced; cancelling it keeps at most one pending alarm
		// per id.
		AlarmManager.OnAlarmListener old = mListeners.put(id, listener);
		if (old != null) {
			alarmManager.cancel(old);
		}
		// An RTC alarm does not wake the device, and the listener is called on the main thread.
		alarmManager.set(AlarmManager.RTC, triggerAtMillis, getKey(id), listener, new Handler(Looper.getMainLooper()));
	}
}
