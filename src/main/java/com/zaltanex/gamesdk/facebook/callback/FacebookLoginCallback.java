/*
 * Receives a Facebook login outcome: the signed-in user, a failure code with message, or a cancel.
 */
package com.zaltanex.gamesdk.facebook.callback;

import com.zaltanex.gamesdk.common.bean.ZaltanexUser;

public interface FacebookLoginCallback {
    void onSuccess(ZaltanexUser user);

    void onFailure(int code, String msg);

    void onCancel();
}
