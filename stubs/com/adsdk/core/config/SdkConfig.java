package com.adsdk.core.config;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.adsdk.core.InterstitialCallback;
import com.adsdk.core.cache.AdCache;

/**
 * Stand-in for the ad SDK's interstitial placement (the ad SDK is not rebuilt): a loaded ad
 * "shows" by closing at once, posting onAdClosed to the main looper.
 */
public class SdkConfig {
    public final String placementId;
    public boolean enabled = true;
    public boolean initialized = true;
    public boolean loaded;
    public Activity activity;
    public InterstitialCallback callback;

    public SdkConfig(String placementId) {
        this.placementId = placementId;
    }

    public void createAd() {
        AdCache.getInstance().ads.put(placementId, this);
    }

    public boolean showAd() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        final InterstitialCallback shownCallback = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                shownCallback.onAdClosed();
            }
        });
        return true;
    }
}
