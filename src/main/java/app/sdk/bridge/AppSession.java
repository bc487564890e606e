/*
 * Lazily creates one shared session whose fields the purchase flow and the game calls read and
 * write. The handler is bound to the main looper, so work posted to it runs on the UI thread.
 */
package app.sdk.bridge;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * State the game's calls share: the activity on screen, whether a purchase is running, and the
 * main-thread handler purchase results are posted to.
 */
public class AppSession {
    public static AppSession instance;
    /**
     * Cleared by PurchaseListener.finish when a purchase ends, whatever the outcome.
     */
    public boolean purchasing;
    public Activity currentActivity;
    public final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized AppSession getInstance() {
        if (instance == null) {
            instance = new AppSession();
        }
        return instance;
    }
}
