package com.facebook.internal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

/**
 * Stand-in for the Facebook SDK's dialog base: show() starts the Facebook app's dialog for a
 * result; the result reaches the callback registered on the CallbackManager.
 */
public abstract class FacebookDialogBase<CONTENT, RESULT> {
    public static final String ACTION = "com.facebook.platform.PLATFORM_ACTIVITY";
    public static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private final Activity activity;
    private final int requestCode;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallbackImpl(requestCode,
                new CallbackManagerImpl.Callback<RESULT>(callback) {
                    @Override
                    protected RESULT parse(Intent data) {
                        return createResult(data);
                    }
                });
    }

    public void show(CONTENT content) {
        Intent intent = new Intent(ACTION).setPackage(FACEBOOK_PACKAGE);
        putContent(intent, content);
        // This always starts the Facebook app's activity, while the SDK's dialogs can fall back to
        // a web dialog when the app is missing.
        activity.startActivityForResult(intent, requestCode);
    }

    protected abstract void putContent(Intent intent, CONTENT content);

    protected abstract RESULT createResult(Intent data);

    /** The dialogs can show when the Facebook app is installed. */
    protected static boolean canShowDialog() {
        try {
            FacebookSdk.getApplicationContext().getPackageManager().getPackageInfo(FACEBOOK_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
