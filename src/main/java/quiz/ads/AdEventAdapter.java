/*
 * Ad SDK event listener bound to an interstitial manager; it defines no callbacks of its own.
 */
package quiz.ads;

import com.adsdk.core.AdEventListener;

public class AdEventAdapter implements AdEventListener {
    public final InterstitialManager manager;

    public AdEventAdapter(InterstitialManager manager) {
        this.manager = manager;
    }
}
