/*
 * On any broadcast, passes the intent to b_2.a().f and then asks the NotificationScheduler
 * singleton to schedule its notification job, in that order.
 */
package com.welbelio.quizdom.trivia.quiz.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import c.f.a.c.b_2;
import quiz.notification.NotificationScheduler;

public class MainReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        b_2.a().f(intent);
        NotificationScheduler.getInstance().scheduleNotificationJob();
    }
}
