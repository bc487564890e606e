/*
 * Wraps one private SharedPreferences file, opened once on the application context, which other
 * classes read and edit directly through prefs. The setters write with apply, so a change is
 * visible in memory at once and reaches disk later.
 */
package app.sdk.bridge;

import android.content.Context;
import android.content.SharedPreferences;

import com.welbelio.quizdom.trivia.quiz.GameApplication;

/**
 * The app's own settings, in one preferences file.
 */
public class PrefsHelper {

    public static PrefsHelper instance;
    public final SharedPreferences prefs;

    public PrefsHelper(Context context) {
        prefs = context.getSharedPreferences("game_prefs", Context.MODE_PRIVATE);
    }

    public static PrefsHelper getInstance() {
        synchronized (PrefsHelper.class) {
            if (instance == null) {
                // GameApplication must have its context ready before the first call.
                instance = new PrefsHelper(GameApplication.getAppContext());
            }
            return instance;
        }
    }

    /** The first start, written by AppInitializer; 0 before it. */
    public long getFirstStartTime() {
        return prefs.getLong("KEY_FIRST_START_APP", 0);
    }

    public void setStartAppTime(long time) {
        // Stores the given time as it is; this class doesn't read this key.
        prefs.edit().putLong("key_start_app_time", time).apply();
    }

    public void setServerTime(long time) {
        prefs.edit().putLong("key_server_time", time).apply();
    }
}
