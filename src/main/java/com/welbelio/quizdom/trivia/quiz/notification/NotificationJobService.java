/*
 * Job service that registers the screen receiver through NotificationScheduler when the job starts
 * and reschedules the notification job when the system stops it. onStartJob returns true, so the
 * job counts as still running after it returns.
 */
package com.welbelio.quizdom.trivia.quiz.notification;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;

import app.util.Logger;
import quiz.notification.NotificationScheduler;

public class NotificationJobService extends JobService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Logger.logTagged("MessageNotification", "NotificationJobService 服务拉起");

        NotificationScheduler.getInstance().registerScreenReceiver();
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (NotificationScheduler.getInstance() == null) {
          throw null;
        }
        NotificationScheduler.getInstance().scheduleNotificationJob();
        // Returning true also asks the system to reschedule this job under its backoff policy.
        return true;
    }
}
