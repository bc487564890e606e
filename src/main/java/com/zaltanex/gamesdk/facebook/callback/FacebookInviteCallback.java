/*
 * Receives an app invite outcome: the dialog's result, a cancel, or a failure message.
 */
package com.zaltanex.gamesdk.facebook.callback;

import com.facebook.share.widget.AppInviteDialog;

public interface FacebookInviteCallback {
    void onSuccess(AppInviteDialog.Result result);

    void onCancel();

    void onFailure(String msg);
}
