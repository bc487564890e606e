/*
 * Broadcast receiver whose onReceive does nothing, so every broadcast delivered to it is accepted
 * and ignored.
 */
package com.welbelio.quizdom.trivia.quiz.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DaemonReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
