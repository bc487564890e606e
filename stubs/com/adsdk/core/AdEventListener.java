package com.adsdk.core;

/**
 * Stand-in for the ad SDK's event listener type: the ad SDK is not rebuilt, and no event is
 * called through it.
 */
public interface AdEventListener {
}
