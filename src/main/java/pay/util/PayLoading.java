/*
 * Shows and hides a single shared loading dialog, kept in static fields so any caller can dismiss
 * a dialog that another showed. showWithColor reuses a dialog that is still showing and builds a
 * new one otherwise, then sets its message and message visibility. dismiss posts to the main
 * looper, so it can be called from any thread, and clears the dialog reference afterwards.
 */
package pay.util;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.base.pay.R;
import com.base.pay.widget.PayLoadingDialog;

import java.lang.ref.WeakReference;

public class PayLoading {

    public static Handler handler;
    public static WeakReference<Activity> activityRef;
    public static PayLoadingDialog dialog;

    public static final int colorTeal = Color.parseColor("#009688");
    public static final int colorRed = Color.parseColor("#FFF12937");


    public static void show(Activity activity, boolean showMsg) {
    	showWithColor(activity,showMsg,colorTeal,"");
    }
    
    public static void showWithColor(Activity activity, boolean showMsg, int bgColor, String message) {
        if (activity == null) {
            return;
        }
        // Overwritten on every call, so only the latest activity is held, and only weakly.
        activityRef = new WeakReference<>(activity);
        Activity tempAc = activityRef.get();
        if (tempAc == null || tempAc.isFinishing()) {
            return;
        }
        // A dialog that is not showing may belong to an earlier activity: make a new one.
        if (dialog == null || !dialog.isShowing()) {
            //init
            dialog = new PayLoadingDialog(tempAc, bgColor);
        }
        // When the dialog is already showing, nothing is updated: a second call with another color
        // or message keeps the first one's.
        if (!dialog.isShowing()) {
            if (tempAc.isFinishing()) {
                return;
            }
            dialog.show();

            // An empty message falls back to the default progress text from resources.
            if (!TextUtils.isEmpty(message)) {
            	dialog.messageView.setText(message);
            } else {
            	dialog.messageView.setText(activity.getResources().getString(R.string.pay_progress_dialog_message));
            }
            
            if (showMsg) {
            	dialog.messageView.setVisibility(View.VISIBLE);
            } else {
            	dialog.messageView.setVisibility(View.GONE);
            }
        }
    }


    public static void dismiss() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }

        handler.post(new Runnable() {
            @Override
            public void run() {
                // Exceptions from dismiss are ignored, and the reference is cleared so the next
                // show builds a new dialog.
                if (dialog != null && dialog.isShowing()) {
                    try {
                        dialog.dismiss();
                    } catch (Exception e) {
                    }
                    dialog = null;
                }
            }
        });

    }

}
