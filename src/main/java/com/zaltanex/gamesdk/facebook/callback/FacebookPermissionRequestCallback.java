/*
 * Tells whether a permission request was granted, with no further detail.
 */
package com.zaltanex.gamesdk.facebook.callback;

public interface FacebookPermissionRequestCallback {
    void onSuccess();

    void onFailure();
}
