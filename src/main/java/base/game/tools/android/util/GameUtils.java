/*
 * Checks for a connected network, and starts a thread that uploads one event statistic with the
 * given category, action, label, value and extras.
 */
package base.game.tools.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.thread.common.StatisticUploadTask;

import com.welbelio.quizdom.trivia.quiz.GameApplication;

/**
 * Network check and the 103 event statistic used by the ad, mini popup and Unity bridge code.
 */
public class GameUtils {

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // False when there is no active network or when it is not connected yet.
        return info != null && info.isConnected();
    }

    /**
     * One 103 record, built and handed to the statistics SDK on its own thread.
     */
    public static void logEvent(String category, String action, String label, String value, String extras) {
        // Starts a new thread for each event; the application context lets any caller log without
        // a Context.
        new StatisticUploadTask(GameApplication.getAppContext(), category, action, label, value, extras).start();
    }
}
