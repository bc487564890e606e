/*
 * Posted by showGdprDialog with a 2000 ms delay when the dialog is still showing; sets the
 * fragment's step and refreshes its text only if visible.
 */
package app.privacy.gdpr;

import app.core.ProgressDialogFragment;

public class ShowDialogTask implements Runnable {

    public final GdprBridge bridge;
    public final int resultCode;

    public ShowDialogTask(GdprBridge bridge, int resultCode) {
        this.bridge = bridge;
        this.resultCode = resultCode;
    }

    @Override
    public void run() {
        ProgressDialogFragment dialog = bridge.dialogFragment;
        dialog.step = resultCode;
        if (dialog.isVisible()) {
            dialog.updateText();
        }
    }
}
