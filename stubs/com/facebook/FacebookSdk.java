package com.facebook;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * Stand-in for the Facebook SDK's start-up (FacebookSdk): keeps the app context and the app id
 * from the manifest meta-data "com.facebook.sdk.ApplicationId" (null when absent).
 */
public final class FacebookSdk {
    private static Context context;
    private static String applicationId;

    public static void sdkInitialize(Context ctx) {
        context = ctx.getApplicationContext();
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // The id is kept as written, whereas the Facebook SDK strips a leading "fb" from it.
            applicationId = metaData == null ? null : metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            applicationId = null;
        }
    }

    public static Context getApplicationContext() {
        return context;
    }

    public static String getApplicationId() {
        return applicationId;
    }
}
