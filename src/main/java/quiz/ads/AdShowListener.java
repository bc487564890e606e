/*
 * Loader listener that tells the Unity side no ad is showing whenever a load can't start or an ad
 * closes, and then lets the manager show again.
 */
package quiz.ads;

import base.game.tools.android.util.GameUtils;

import com.adsdk.core.loader.AdLoader;

public class AdShowListener implements AdLoader.Listener {
   public final InterstitialManager manager;

   public AdShowListener(InterstitialManager manager) {
      this.manager = manager;
   }

   /**
    * Loads only when no ad is already on screen and the network is up; otherwise it reports 0 to
    * Unity at once.
    */
   @Override
   public void tryShowAd() {
      if (!AdLoader.shared.isShowing() && GameUtils.isNetworkAvailable(manager.activity)) {
         manager.adLoader.load();
      } else {
         manager.notifyUnity(false);
      }

   }
   @Override
   public void onAdDismissed() {
      manager.waitingForAd = false;
      manager.adShowing = false;
      manager.notifyUnity(false);
      manager.canShow = true;
   }
}
