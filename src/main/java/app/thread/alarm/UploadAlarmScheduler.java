/*
 * Process-wide holder for the statistics upload alarm. getInstance creates one instance on the
 * first call and returns it after that. scheduleUpload sets a one-shot RTC alarm for 8 hours after
 * the last upload time stored in preferences, or for now when that moment has passed.
 */
package app.thread.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.sdk.bridge.PrefsHelper;

/**
 * 统计上传闹钟
 */
public class UploadAlarmScheduler {

    /**
     * Keeps the Context from the first getInstance call; contexts passed on later calls are
     * ignored.
     */
    public static UploadAlarmScheduler instance;
    public Context context = null;

    public Intent uploadIntent;
    public PendingIntent pendingIntent;
    public AlarmManager alarmManager;


    public UploadAlarmScheduler(Context context) {
        this.context = context;
    }


    public static UploadAlarmScheduler getInstance(Context context) {
        UploadAlarmScheduler result;
        synchronized (UploadAlarmScheduler.class) {
            synchronized (UploadAlarmScheduler.class) {
                if (null == instance) {
                    instance = new UploadAlarmScheduler(context);
                }
            }
            result = instance;
        }
        return result;
    }


    /**
     * 距上次上传满8小时后再触发，已超过则立即触发
     */
    public final void scheduleUpload(AlarmManager am, PendingIntent pendingIntent) {
        long triggerAtMillis;
        long timeNow = System.currentTimeMillis();

        long lastUploadTime = PrefsHelper.getInstance().prefs.getLong("statistic_last_upload_time", -1);
        // With no stored time, -1 gives a moment just under 8 h after the epoch, already past, so
        // the alarm fires at once. Example: a last upload at 1,000,000 ms gives 1,000,000 +
        // 28,800,000 = 29,800,000.
        long nextUploadTime = lastUploadTime + 8 * 60 * 60 * 1000;
        if (nextUploadTime > timeNow) {
            triggerAtMillis = nextUploadTime;
        } else {
            triggerAtMillis = timeNow;
        }
        // RTC does not wake the device, and set replaces any earlier alarm that uses the same
        // PendingIntent.
        am.set(AlarmManager.RTC, triggerAtMillis, pendingIntent);
    }
}
