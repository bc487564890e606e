/*
 * Non-cancelable dialog that shows the state of a GDPR data deletion. step picks the title and
 * text from two matching arrays. The action view is hidden at step 0 and shown at any other step,
 * and clicking it dismisses the dialog. A caller changes step and then calls updateText, which
 * needs the views that onCreateView creates.
 */
package app.core;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.cs.bd.ad.R;

public class ProgressDialogFragment extends DialogFragment {
  /**
   * titleIds and textIds are read with the same index, so they must keep the same length and
   * order.
   */
  public static final int[] titleIds = {
          R.string.gdpr_delete_working_title,
          R.string.gdpr_delete_done_title,
          R.string.gdpr_delete_failed_title
  };

  public static final int[] textIds = {
          R.string.gdpr_delete_working_text,
          R.string.gdpr_delete_done_text,
          R.string.gdpr_delete_failed_text
  };

  /**
   * Must be 0, 1 or 2; any other value makes updateText throw ArrayIndexOutOfBoundsException.
   */
  public int step = 0;
  public TextView titleView;
  public TextView textView;
  public TextView actionView;

  /**
   * Must run after onCreateView has set the three views, or it throws NullPointerException.
   */
  public final void updateText() {
    titleView.setText(ProgressDialogFragment.titleIds[step]);
    textView.setText(ProgressDialogFragment.textIds[step]);
    if (step==0){
      actionView.setVisibility(View.GONE);
    }else {
      actionView.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    Window window = getDialog().getWindow();
    if (null != window) {
      window.getDecorView().setSystemUiVisibility( 2050);
    }
    super.onActivityCreated(savedInstanceState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NO_TITLE, R.style.GameDialog);
    // With back and outside taps disabled, the only way to close the dialog is the action view,
    // which is visible only from step 1 on.
    setCancelable(false);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View layout = inflater.inflate(R.layout.gdpr_progress_dialog, container, false);
    this.titleView = layout.findViewById(R.id.title);
    this.textView = layout.findViewById(R.id.text);

    actionView = layout.findViewById(R.id.actionView);
    actionView.setOnClickListener(new DismissClickListener(this));
    // Shows whatever step was set before the dialog was created.
    updateText();
    return layout;
  }

}
