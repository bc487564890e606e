package com.adsdk.core.cache;

import android.os.Handler;
import android.os.Looper;

import com.adsdk.core.config.SdkConfig;

import java.util.HashMap;

/**
 * Stand-in for the ad SDK's ad cache (the ad SDK is not rebuilt): it holds the ads that
 * SdkConfig.createAd made, and a load fills one locally and posts onAdLoaded to the main looper.
 */
public class AdCache {
    private static final AdCache INSTANCE = new AdCache();
    public final HashMap<String, SdkConfig> ads = new HashMap<>();

    public static AdCache getInstance() {
        return INSTANCE;
    }

    public Object getAd(String placementId) {
        return ads.get(placementId);
    }

    public void loadAd(String placementId) {
        final SdkConfig config = ads.get(placementId);
        if (config == null) {
            return;
        }
        config.loaded = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                config.callback.onAdLoaded();
            }
        });
    }
}
