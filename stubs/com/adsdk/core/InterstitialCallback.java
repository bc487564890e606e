package com.adsdk.core;

/**
 * Stand-in for the ad SDK's interstitial callback: the events SdkConfig and AdCache post.
 */
public interface InterstitialCallback {
    void onAdLoaded();

    void onAdFailedToLoad();

    void onAdClosed();
}
