/*
 * Runs at process start. It stores itself in a static field so getAppContext works from anywhere
 * and registers an activity tracker. It then passes the GDPR helper an AppConfig built from the
 * cfg_cid string resource, with logging and the test server off.
 */
package com.welbelio.quizdom.trivia.quiz;

import android.app.Application;
import android.content.Context;

import app.core.ActivityTracker;
import app.helper.AppInfoUtils;
import app.impl.GdprHelperImpl;
import app.model.AppConfig;

/**
 * The process start: keeps the application and sets the consent helper up. SDKs start only after
 * consent (UnityPlayerActivity.initSdks).
 */
public class GameApplication extends Application {

    public static GameApplication application;

    public static Context getAppContext() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, so code called during setup can already use getAppContext.
        application = this;
        registerActivityLifecycleCallbacks(new ActivityTracker());
        // parseInt throws NumberFormatException when cfg_cid is not a whole number, which would
        // stop startup.
        AppConfig config = new AppConfig().setCid(Integer.parseInt(getString(R.string.cfg_cid)))
                .setUpgradedUser(AppInfoUtils.isUpgrade(this)).setLogEnable(false).setTestServer(false);
        GdprHelperImpl.getHelper().setup(this, config, getString(R.string.gdpr_api_key), getString(R.string.gdpr_api_secret));
    }
}
