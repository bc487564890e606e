/*
 * Tests the bridge from Unity calls to ads inside UnityPlayerActivity. UnityEventHandler methods
 * drive InterstitialManager and AdLoader, and answers to the game are read back from
 * UnityPlayer.messages. setUp clears the static singletons, the ad cache and the loaded flag,
 * builds a fresh activity, and only then takes the handler and manager, so no test sees another's
 * state. Most work is posted to the main looper, so each call is followed by idling it before
 * asserting.
 */
package quiz.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;

import app.sdk.bridge.PrefsHelper;
import com.adsdk.core.cache.AdCache;
import com.adsdk.core.loader.AdLoader;
import com.unity3d.player.UnityPlayer;
import com.welbelio.quizdom.trivia.quiz.UnityPlayerActivity;
import com.welbelio.quizdom.trivia.quiz.unityevent.UnityEventHandler;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AdsBridgeTest {
    private ActivityController<UnityPlayerActivity> screen;
    private UnityPlayerActivity activity;
    private UnityEventHandler unity;
    private InterstitialManager manager;

    @Before
    public void setUp() {
        // These singletons are static and outlive a test; nulling them makes getInstance build new
        // ones tied to the new activity.
        PrefsHelper.instance = null;
        UnityEventHandler.sInstance = null;
        InterstitialManager.instance = null;
        AdLoader.shared.loaded = false;
        AdCache.getInstance().ads.clear();
        screen = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        activity = screen.get();
        shadowOf(Looper.getMainLooper()).idle();
        // Messages sent while the activity started are dropped, so lastResponse sees only the
        // test's own calls.
        UnityPlayer.messages.clear();
        unity = UnityEventHandler.getInstance();
        manager = InterstitialManager.getInstance();
    }

    private String lastResponse() {
        // Joins fields 1 and 2 of the newest message, giving for example "Response 103:0"; it
        // throws if no message was sent.
        String[] last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        return last[1] + " " + last[2];
    }

    @Test
    public void levelFiveShowsTheLoadedInterstitialAndReloads() {
        // Loads an interstitial ahead of time; pendingShow marks one as loaded and waiting.
        manager.showInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.pendingShow);

        // Level 5 is counted in complete_total_level and shows the ad, which sets lastShownTime.
        // The next ad is then loaded, so pendingShow is true again.
        unity.PlayAdsBridge(5);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(5, PrefsHelper.getInstance().prefs.getInt("complete_total_level", 0));
        assertTrue(manager.lastShownTime > 0);
        assertTrue(manager.pendingShow);
    }

    @Test
    public void noInterstitialBelowLevelFiveWithin90SecondsOrWhenAdFree() {
        manager.showInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        // Level 4 is counted but shows nothing.
        unity.PlayAdsBridge(4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, PrefsHelper.getInstance().prefs.getInt("complete_total_level", 0));
        assertEquals(0, manager.lastShownTime);

        // With remove_ad set, nothing is shown even above level 5.
        PrefsHelper.getInstance().prefs.edit().putBoolean("remove_ad", true).apply();
        unity.PlayAdsBridge(6);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(6, PrefsHelper.getInstance().prefs.getInt("complete_total_level", 0));
        assertEquals(0, manager.lastShownTime);

        PrefsHelper.getInstance().prefs.edit().putBoolean("remove_ad", false).apply();
        // 89000 ms ago is inside the 90-second gap, so level 7 leaves lastShownTime unchanged.
        manager.lastShownTime = System.currentTimeMillis() - 89000;
        long shown = manager.lastShownTime;
        unity.PlayAdsBridge(7);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown, manager.lastShownTime);
    }

    @Test
    public void failedLoadsRetryTenTimesOnlyWhileOnline() {
        // With the ad disabled every load fails, and retrying stops at 10.
        manager.interstitialAd.enabled = false;
        manager.showInterstitial();
        assertEquals(10, manager.retryCount);

        manager.retryCount = 0;
        // A null active network counts as offline, where one attempt is made and none repeated.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        manager.showInterstitial();
        assertEquals(1, manager.retryCount);
    }

    @Test
    public void videoLoadsBehindTheDialogThenShowsAndIsDismissed() {
        assertFalse(unity.IsVideoHasLoadBridge());
        // With nothing loaded, the call shows LoadingAdDialogFragment while the video loads; after
        // 10 seconds the dialog is gone and the game is answered 0.
        unity.WatchVideoBridge();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unity.IsVideoHasLoadBridge());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("LoadingAdDialogFragment"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("Response 103:0", lastResponse());
        assertNull(activity.getFragmentManager().findFragmentByTag("LoadingAdDialogFragment"));

        UnityPlayer.messages.clear();
        // Once loaded, a second call marks the video as showing, not the interstitial.
        unity.WatchVideoBridge();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(manager.videoShowing);
        assertFalse(manager.adShowing);
        assertEquals("Response 103:0", lastResponse());
    }

    @Test
    public void noVideoOrNoNetworkAnswersZeroAtOnce() {
        // Offline, the game gets 0 at once, no load starts and no dialog appears.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        unity.WatchVideoBridge();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Response 103:0", lastResponse());
        assertFalse(AdLoader.shared.isVideoLoaded());
        assertNull(activity.getFragmentManager().findFragmentByTag("LoadingAdDialogFragment"));

        UnityPlayer.messages.clear();
        // A null adLoader is answered the same way.
        manager.adLoader = null;
        unity.WatchVideoBridge();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Response 103:0", lastResponse());
    }

    @Test
    public void quitFinishesTheGameScreen() {
        unity.QuitGameBridge();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Quitting also drops the InterstitialManager singleton.
        assertNull(InterstitialManager.instance);
    }

    @Test
    public void aRecreatedGameScreenShowsTheVideoDialogAndQuits() {
        // The handler from setUp is kept across the new screen, and the dialog is expected on the
        // new activity, not the destroyed one.
        screen.destroy();
        UnityPlayerActivity next = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        UnityPlayer.messages.clear();
        unity.WatchVideoBridge();
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment loading = (DialogFragment) next.getFragmentManager().findFragmentByTag("LoadingAdDialogFragment");
        // Pressing back on the dialog answers 0 to the game.
        loading.getDialog().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("Response 103:0", lastResponse());

        unity.QuitGameBridge();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(next.isFinishing());
    }
}
