/*
 * Sticky unbound service that registers the screen receiver through NotificationScheduler on each
 * start command and, when destroyed, schedules the notification job again so scheduling goes on
 * after the service stops.
 */
package com.welbelio.quizdom.trivia.quiz.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import quiz.notification.NotificationScheduler;

public class NotificationService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        if (NotificationScheduler.getInstance() == null) {
          throw null;
        }
        super.onDestroy();
        NotificationScheduler.getInstance().scheduleNotificationJob();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        NotificationScheduler.getInstance().registerScreenReceiver();
        return START_STICKY;
    }
}
