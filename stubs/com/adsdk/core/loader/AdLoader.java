package com.adsdk.core.loader;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the ad SDK's reward video loader (the ad SDK is not rebuilt): a load fills the
 * video at once, and a shown video is dismissed on the next main-looper turn.
 */
public class AdLoader {
    public static final AdLoader shared = new AdLoader();
    public Listener listener;
    public boolean loaded;
    public boolean showing;

    public boolean isShowing() {
        return showing;
    }

    public boolean isVideoLoaded() {
        return loaded;
    }

    public void load() {
        loaded = true;
    }

    public boolean show() {
        if (!loaded) {
            return false;
        }
        loaded = false;
        showing = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showing = false;
                listener.onAdDismissed();
            }
        });
        return true;
    }

    public interface Listener {
        void tryShowAd();

        void onAdDismissed();
    }
}
