/*
 * Unbound service that does no work of its own; returning START_STICKY asks the system to recreate
 * it after its process is killed.
 */
package com.welbelio.quizdom.trivia.quiz.daemon;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class DaemonService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        return START_STICKY;
    }
}
