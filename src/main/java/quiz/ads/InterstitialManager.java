/*
 * Lazily created singleton that preloads interstitial ads through the SDK config and cache. It
 * shows one after a completed level when an ad is loaded, the level is high enough and the
 * cooldown has passed. showInterstitial starts a load, and its callback drives the flags: a load
 * sets pendingShow, a close clears the flags and preloads the next ad, and a failure retries.
 * Results reach Unity as "103:1" or "103:0", and onExitGame drops the instance.
 */
package quiz.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import base.game.tools.android.util.GameUtils;

import com.adsdk.core.InterstitialCallback;
import com.adsdk.core.cache.AdCache;
import com.adsdk.core.config.SdkConfig;
import com.adsdk.core.loader.AdLoader;
import com.welbelio.quizdom.trivia.quiz.UnityPlayerActivity;
import app.sdk.bridge.PrefsHelper;
import com.welbelio.quizdom.trivia.quiz.unityevent.UnityEventHandler;

public class InterstitialManager {
    public static InterstitialManager instance;
    public Handler handler = new Handler(Looper.getMainLooper());
    public Activity activity;
    public boolean enabled = true;
    /**
     * Minimum gap between shows in seconds; 90 becomes 90000 ms in the check in onLevelComplete.
     */
    public long delaySeconds = 90;
    public boolean canShow = true;
    public boolean initialized;
    public ExitDialogFragment exitDialog;
    /**
     * Lowest completed level at which onLevelComplete may show an ad.
     */
    public int minLevel = 5;
    public int defaultLevel = 5;
    public boolean active;
    public PrefsHelper prefs;
    public boolean dismissed;
    public boolean waitingForAd;
    public AdLoader adLoader;
    public boolean adShowing;
    /**
     * True once an ad has loaded; onAdClosed and onAdFailedToLoad set it back to false.
     */
    public boolean pendingShow;
    public SdkConfig interstitialAd;
    /**
     * Count of consecutive load failures; only onAdLoaded resets it to 0.
     */
    public int retryCount;
    /**
     * Wall-clock ms of the last successful show; it starts at 0, so the cooldown never holds back
     * the first eligible level.
     */
    public long lastShownTime;
    public boolean videoShowing;
    public boolean rewarded;

    /**
     * Takes the game activity from UnityPlayerActivity.instance as it is at construction time, and
     * installs its AdShowListener on the shared loader, replacing any earlier listener.
     */
    public InterstitialManager() {
        this.prefs = PrefsHelper.getInstance();
        this.activity = UnityPlayerActivity.instance;
        this.interstitialAd = new SdkConfig("interstitial");
        this.adLoader = AdLoader.shared;
        this.adLoader.listener = new AdShowListener(this);
    }

    public static InterstitialManager getInstance() {
        // Locking on the class object makes concurrent first calls build only one manager.
        synchronized (InterstitialManager.class) {
            if (instance == null) {
                instance = new InterstitialManager();
            }

            return instance;
        }
    }

    public final void notifyUnity(boolean isEnabled) {
        // true sends "103:1" and false sends "103:0".
        UnityEventHandler.sendResponseToUnity("103:" + (isEnabled ? 1 : 0));
    }

    public void onRewardResult(boolean result) {
        videoShowing = false;
        notifyUnity(result);
    }

    /**
     * Drops pending posts; the next getInstance makes a manager for the next game activity.
     */
    public void onExitGame() {
        handler.removeCallbacksAndMessages(null);
        instance = null;
    }

    public final boolean isAdFree() {
        // Either stored purchase flag turns off all interstitial loading and showing.
        return prefs.prefs.getBoolean("remove_ad", false) || prefs.prefs.getBoolean("key_month_remove_ad", false);
    }

    public final void showInterstitial() {
        if (!isAdFree()) {
            SdkConfig interstitialAd = this.interstitialAd;
            if (interstitialAd != null) {
                InterstitialCallback callback = new InterstitialCallback() {
                    @Override
                    public void onAdClosed() {
                        pendingShow = false;
                        adShowing = false;
                        // Preloads the next ad as soon as the current one closes, so one is ready
                        // for a later level.
                        showInterstitial();
                    }

                    @Override
                    public void onAdFailedToLoad() {
                        pendingShow = false;
                        retryCount++;
                        // Retries at once while there are fewer than 10 failures and the network
                        // is up. With the placement disabled, each call fails straight away, so
                        // showInterstitial recurses until retryCount reaches 10, and because the
                        // count is reset only on load, later failures stop without retrying.
                        if (retryCount < 10 && GameUtils.isNetworkAvailable(activity)) {
                            showInterstitial();
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        pendingShow = true;
                        retryCount = 0;
                    }
                };
                Activity activity = this.activity;
                // A disabled placement goes straight to the failure path; one that is enabled but
                // not initialized does nothing.
                if (!interstitialAd.enabled) {
                    callback.onAdFailedToLoad();
                } else if (interstitialAd.initialized) {
                    interstitialAd.activity = activity;
                    interstitialAd.callback = callback;
                    // Create the ad only when none is cached for this placement yet
                    if (AdCache.getInstance().getAd(interstitialAd.placementId) == null) {
                        interstitialAd.createAd();
                    }
                    AdCache.getInstance().loadAd(interstitialAd.placementId);
                }
            }
        }
    }

    public void onLevelComplete(int level) {
        // The level is saved before any ad check, so it is stored for ad-free players too.
        prefs.prefs.edit().putInt("complete_total_level", level).apply();
        if (!isAdFree() && interstitialAd != null) {
            if (level >= minLevel) {
                // For example, with the last show at 100000 ms and the current time at 150000 ms,
                // 50000 < 90000, so no ad is shown.
                if (pendingShow && System.currentTimeMillis() - lastShownTime >= delaySeconds * 1000L) {
                    GameUtils.logEvent("lqf_screen_plan", "", "screen", "", "");
                    // If the show fails, the event is logged and a fresh load starts, and
                    // lastShownTime keeps its old value.
                    if (!interstitialAd.showAd()) {
                        GameUtils.logEvent("lqf_adshow_faild", "", "screen", "", "");
                        showInterstitial();
                    } else {
                        lastShownTime = System.currentTimeMillis();
                        adShowing = true;
                    }
                }
            }
        }
    }
}
