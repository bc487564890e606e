/*
 * Lazily creates one GdprHelper and checks connectivity. setup stores the application context, the
 * config and the API key pair. setup must run before isNetworkAvailable, which reads the context
 * that setup sets.
 */
package app.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.model.AppConfig;
import app.model.GdprHelper;
import app.util.Logger;

/**
 * The app's single GDPR helper: holds the setup values and answers the network check.
 */
public class GdprHelperImpl extends GdprHelper {

    public static GdprHelperImpl instance;

    public String apiKey, apiSecret;

    public static GdprHelperImpl getHelper() {
        synchronized (GdprHelperImpl.class) {
            // Created under the class lock, so concurrent callers all get the same instance.
            if (instance == null) {
                instance = new GdprHelperImpl();
            }
            return instance;
        }
    }

    public void setup(Context context, AppConfig config, String apiKey, String apiSecret) {
        // Keeps the application context, so no activity is held by the helper.
        this.context = context.getApplicationContext();
        this.config = config;
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
        // Turns the Logger on or off for the whole app from the config.
        Logger.enabled = config.logEnable;
    }

    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // No active network, or one not yet connected, gives false.
        return info != null && info.isConnected();
    }
}
