/*
 * Passes each consent result, unchanged, to the bridge's main-thread handler as a
 * GdprCallbackRunnable, so the dialog work runs on the UI thread.
 */
package app.privacy.gdpr;

import app.model.GdprHelper;

/**
 * 回调
 */
public class GdprCallback implements GdprHelper.ConsentCallback {

    public final GdprBridge bridge;

    public GdprCallback(GdprBridge bridge) {
        this.bridge = bridge;
    }

    public void onConsentCallback(int status, boolean success) {
        bridge.mainHandler.post(new GdprCallbackRunnable(this, status, success));
    }
}
