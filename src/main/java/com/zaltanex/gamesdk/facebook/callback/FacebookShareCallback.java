/*
 * Receives a share outcome: the sharer's result, a cancel, or a failure message.
 */
package com.zaltanex.gamesdk.facebook.callback;

import com.facebook.share.Sharer;

public interface FacebookShareCallback {
    void onSuccess(Sharer.Result result);

    void onCancel();

    void onFailure(String msg);
}
