/*
 * Lazily creates one manager that asks ConfigUpdater for the mini-activity sid's configs and
 * stores the whole array.
 */
package app.sdk.bridge;

import app.init.SdkInitializer;
import app.init.config.ConfigUpdater;

import com.welbelio.quizdom.trivia.quiz.R;

/**
 * Fetches the mini-activity messages, which the mini popup picks from.
 */
public class MiniActivityManager {
    public static MiniActivityManager instance;

    public static MiniActivityManager getInstance() {
        synchronized (MiniActivityManager.class) {
            if (instance == null) {
                instance = new MiniActivityManager();
            }
            return instance;
        }
    }

    /** Stores the A/B answer's message array under key_mini_activity_data; nothing before the config exists. */
    public void requestMiniActivity() {
        // Checked here too, because init sets SdkInitializer.appContext, which getInstance needs,
        // together with the config.
        if (SdkInitializer.config != null) {
            // Passing true keeps every message, not only the first.
            ConfigUpdater.getInstance(SdkInitializer.appContext).request(R.integer.cfg_ab_mini_sid, "key_mini_activity_data", true);
        }
    }
}
