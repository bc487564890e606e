/*
 * Stores the application context and the config params in static fields and marks the SDK
 * initialized. It then starts the first config update, which reads those fields.
 */
package app.init;

import android.content.Context;

import app.init.config.ConfigUpdater;

/**
 * Keeps the config params and asks for the first config update.
 */
public class SdkInitializer {
    public static ConfigParams config;
    public static boolean initialized;
    public static Context appContext;

    public static void init(Context context, ConfigParams params) {
        appContext = context.getApplicationContext();
        config = params;
        initialized = true;
        // Must come after the assignments, since the request reads SdkInitializer.config.
        ConfigUpdater.getInstance(appContext).update();
    }
}
