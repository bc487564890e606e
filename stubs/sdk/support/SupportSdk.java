package sdk.support;

import android.app.Application;

/**
 * Stand-in for the support SDK (what it does is not known here): it keeps the application it was
 * started with.
 */
public class SupportSdk {
    public static Application application;

    public static void init(Application app) {
        application = app;
    }
}
