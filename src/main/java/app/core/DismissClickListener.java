/*
 * Click handler that dismisses the ProgressDialogFragment it was built with; that fragment
 * attaches it to its action view.
 */
package app.core;

import android.view.View;

public class DismissClickListener implements View.OnClickListener {
  public final ProgressDialogFragment dialog;

  public DismissClickListener(ProgressDialogFragment dialog) {
    this.dialog = dialog;
  }

  @Override
  public void onClick(View v) {
    this.dialog.dismiss();
  }
}
