/*
 * Non-cancelable loading dialog that closes itself after ten seconds or on the back key, and in
 * both cases sends "103:0" to Unity. A main-looper handler holds the timed dismissTask.
 * onActivityCreated arms it, and onDismiss removes it so that a dialog closed early doesn't send
 * the message a second time.
 */
package quiz.ads;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.welbelio.quizdom.trivia.quiz.R;
import com.welbelio.quizdom.trivia.quiz.unityevent.UnityEventHandler;

public class ExitDialogFragment extends DialogFragment {
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Sends the message before dismissing; the back-key path does the same two steps in the
     * opposite order.
     */
    public Runnable dismissTask = new Runnable() {
        @Override
        public void run() {
            UnityEventHandler.sendResponseToUnity("103:0");
            ExitDialogFragment.this.dismiss();
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        Window window = this.getDialog().getWindow();
        if (window != null) {
            window.getDecorView().setSystemUiVisibility(2050);
        }

        // setCancelable(false) in onCreate blocks the default back-key cancel, so this listener is
        // where the back key is handled.
        this.getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ExitDialogFragment.this.dismiss();
                    UnityEventHandler.sendResponseToUnity("103:0");
                    // Returning true consumes the event so that the dialog's own back handling
                    // never sees it.
                    return true;
                }

                return false;
            }
        });
        // Fires 10000 ms (10 s) after the activity is ready, unless onDismiss removes it first.
        this.handler.postDelayed(this.dismissTask, 10000L);
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(DialogFragment.STYLE_NO_TITLE, R.style.GameDialog);
        this.setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_loading_ad, container, false);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Removing the posted task here stops a late run from calling dismiss on a dialog that is
        // already gone.
        if (dismissTask != null) {
            handler.removeCallbacks(dismissTask);
        }

    }
}
