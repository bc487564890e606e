/*
 * A singleton that links request keys to their schedules. callRepeat records, under the key, where
 * that key's last success is stored and then sets up the repeating runnable. recordSuccess stamps
 * the success time for a key, and the next callRepeat reads that stamp to decide whether to send
 * at once or wait.
 */
package com.cs.bd.commerce.util.retrofit.Interceptor;

import android.content.SharedPreferences;

import com.cs.bd.commerce.util.CustomAlarm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Repeats a request every interval through a CustomAlarm, and remembers under the request's key
 * when it last succeeded, so a request that succeeded less than an interval ago is not sent again
 * at once.
 */
public class RepeatRequestCtrl {

	public static RepeatRequestCtrl sInstance;

	// key = repeat_request_key, value = where its last success is saved
	public final Map<String, RepeatParam> mOrders = new ConcurrentHashMap<>();

	public static class RepeatParam {

		public SharedPreferences mPreferences;

		public CustomAlarm mAlarm;

		public int mId;

		public RepeatParam(SharedPreferences preferences, CustomAlarm alarm, int id) {
			mPreferences = preferences;
			mAlarm = alarm;
			mId = id;
		}
	}

	public static synchronized RepeatRequestCtrl getInstance() {
		if (sInstance == null) {
			sInstance = new RepeatRequestCtrl();
		}
		return sInstance;
	}

	/**
	 * Runs the request now (or after delay) when it has not succeeded within the last interval,
	 * otherwise once the interval since the last success has passed; then every interval.
	 */
	public void callRepeat(SharedPreferences preferences, CustomAlarm alarm, int id, long delay, long interval, String key, Runnable runnable) {
		// A later call with the same key replaces the earlier entry, so success is then stamped
		// against the newest id and preferences.
		mOrders.put(key, new RepeatParam(preferences, alarm, id));
		long now = System.currentTimeMillis();
		// An id with no recorded success reads 0, so next equals interval and is already in the
		// past.
		long next = alarm.getTriggerTime(preferences, id) + interval;
		// Example with interval 3600000: last success at 1000000 and now at 2000000 give next =
		// 4600000 > now, so nothing runs and the alarm fires at 4600000. With now at 5000000 and
		// delay 0, the runnable runs at once and the alarm is set for 8600000.
		if (next <= now) {
			if (delay > 0) {
				next = now + delay;
			} else {
				runnable.run();
				next = now + interval;
			}
		}
		// alarmRepeat replaces any alarm already set for this id.
		alarm.alarmRepeat(id, next, interval, runnable);
	}

	/**
	 * Requests without the repeat_request_key header give a null key and are not recorded.
	 */
	public void recordSuccess(String key) {
		RepeatParam param = key == null ? null : mOrders.get(key);
		if (param != null) {
			param.mAlarm.saveTriggerTime(param.mPreferences, param.mId);
		}
	}
}
