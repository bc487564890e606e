/*
 * Handles the statistic alarm broadcast by posting the upload work to BackgroundHandler's thread
 * instead of running it in onReceive. Only the expected STATISTIC action with a non-zero
 * key_statistic_type is handled, and only a type equal to the statistic_type_flush resource does
 * any work. That work uploads all queued events, stores the upload time under
 * statistic_last_upload_time, and has UploadAlarmScheduler set the next alarm. The uploading flag
 * makes broadcasts that arrive while a task is running return early.
 */
package com.welbelio.quizdom.trivia.quiz.statistic.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zaltanex.gamesdk.event.ZaltanexEventReport;
import app.thread.common.BackgroundHandler;
import app.thread.alarm.UploadAlarmScheduler;
import app.sdk.bridge.PrefsHelper;

import com.welbelio.quizdom.trivia.quiz.R;

/**
 * 统计Alarm广播接收
 * @see UploadAlarmScheduler
 */

public class AlarmStatisticReceiver extends BroadcastReceiver {

    /**
     * Volatile so the check in onReceive on the main thread sees the value written by the
     * background task.
     */
    public volatile boolean uploading = false;

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (uploading) {
            return;
        }
        String action = intent.getAction();
        if (!"com.freepuzzlegames.logoguessing.quiz.STATISTIC".equals(action)) {
            return;
        }

        final int statisticType = intent.getIntExtra("key_statistic_type", 0);

        if (statisticType == 0) {
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                uploading = true;
                try {
                    if (statisticType == Integer.parseInt(context.getString(R.string.statistic_type_flush))) {
                        ZaltanexEventReport.uploadAll();
                        PrefsHelper preferenceManager = PrefsHelper.getInstance();
                        long currentTimeMillis = System.currentTimeMillis();
                        preferenceManager.prefs.edit().putLong("statistic_last_upload_time", currentTimeMillis).apply();
                        UploadAlarmScheduler scheduler = UploadAlarmScheduler.getInstance(context);
                        scheduler.scheduleUpload(scheduler.alarmManager, scheduler.pendingIntent);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                uploading = false;
            }
        };
        BackgroundHandler.handler.post(task);
    }
}
