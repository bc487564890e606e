/*
 * Unbound sticky service that, on each start command, does the same two steps as MainReceiver: it
 * passes the start intent to b_2.a().f, then schedules the notification job through
 * NotificationScheduler.
 */
package com.welbelio.quizdom.trivia.quiz.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import c.f.a.c.b_2;
import quiz.notification.NotificationScheduler;

public class MainService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        b_2.a().f(intent);
        NotificationScheduler.getInstance().scheduleNotificationJob();

        return START_STICKY;
    }
}
