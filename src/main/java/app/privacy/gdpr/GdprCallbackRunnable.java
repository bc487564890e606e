/*
 * Turns a delete result into a dialog step on the main thread. Result 0 with success clears the
 * app's user data through ActivityManager, then shows step 1 if that call returns true or step 2
 * if not. Any other result shows step 2.
 */
package app.privacy.gdpr;

import android.app.ActivityManager;
import android.content.Context;

public class GdprCallbackRunnable implements Runnable {

    public final GdprCallback callback;
    public final int resultCode;
    public final boolean success;



    public GdprCallbackRunnable(GdprCallback callback, int resultCode, boolean success) {
        this.callback = callback;
        this.resultCode = resultCode;
        this.success = success;
    }

    @Override
    public void run() {
        // For example, (-12, false) from the offline branch goes straight to step 2.
        if (resultCode == 0 && success) {
            ActivityManager manager = (ActivityManager) callback.bridge.context
                    .getSystemService(Context.ACTIVITY_SERVICE);
            if (manager.clearApplicationUserData()) {
                GdprBridge.showGdprDialog(callback.bridge, 1);
            } else {
                GdprBridge.showGdprDialog(callback.bridge, 2);
            }
        } else {
            GdprBridge.showGdprDialog(callback.bridge, 2);
        }
    }
}
