/*
 * Creating the screen wires the game to the app: it registers the GDPR bridge with the event
 * handler, switches the handler to the official server and to local time, and asks the GDPR helper
 * whether to show consent. The GdprCallback given for this activity is how the app gets back to
 * initSdks. Resume posts a flag reset to the interstitial manager, activity results go to both the
 * pay API and the login handler, and destroy clears the observers and the static instance.
 */
package com.welbelio.quizdom.trivia.quiz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.core.AppInitializer;
import app.core.GdprCallback;
import app.impl.GdprHelperImpl;
import app.privacy.gdpr.GdprBridge;
import payapi.core.PayApi;
import quiz.ads.FlagResetTask;
import quiz.ads.InterstitialManager;

import com.welbelio.quizdom.trivia.quiz.unityevent.UnityEventHandler;
import com.zaltanex.gamesdk.facebook.FacebookSdkManager;

/**
 * The game screen (the launcher). The Unity engine's view is not part of this project; the game
 * talks to the app through UnityEventHandler.
 */
public class UnityPlayerActivity extends Activity {

    /** The live game screen, null once it is destroyed. */
    public static UnityPlayerActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set first: GdprBridge's ad manager reads it.
        instance = this;
        // Observers are registered by name, here GdprBridge, and onDestroy clears them all.
        UnityEventHandler.getInstance().registerObserver("GdprBridge", new GdprBridge(this));
        UnityEventHandler.setOfficialServer();
        UnityEventHandler.setUseLocalTime();
        // Asked last, once the bridge and the server settings are in place.
        GdprHelperImpl.getHelper().checkNeedShow(new GdprCallback(this));
    }

    /** Starts the SDKs once consent is settled, then loads the first interstitial. */
    public void initSdks() {
        AppInitializer.getInstance().init();
        InterstitialManager.getInstance().showInterstitial();
    }

    @Override
    protected void onResume() {
        super.onResume();
        InterstitialManager manager = InterstitialManager.getInstance();
        // Posted rather than run directly, so the reset happens on the manager's handler after any
        // work already queued.
        manager.handler.post(new FlagResetTask(manager));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A pay-side exception is printed and swallowed, so the login handler below still gets the
        // result.
        try {
            PayApi.handleActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        FacebookSdkManager.loginResultHandler(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        UnityEventHandler.getInstance().clearAllObserver();
        if (InterstitialManager.instance != null) {
            InterstitialManager.instance.onExitGame();
        }
        // Cleared before super.onDestroy, so code reading instance no longer sees this activity.
        instance = null;
        super.onDestroy();
    }
}
