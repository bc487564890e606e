/*
 * Calls UnityEventHandler's bridge methods directly, as the game does, on the reset app that
 * StartTestBase provides. The query test reads values that come from the build and from
 * preferences. The treasure test shows the answer changing with the buy channel. The observer test
 * shows that QuitGameBridge acts only while a GdprBridge is registered.
 */
package com.welbelio.quizdom.trivia.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.os.Looper;

import app.buychannel.model.BuyChannelBean;
import app.privacy.gdpr.GdprBridge;

import com.cs.bd.buychannel.BuyChannelApi;
import com.welbelio.quizdom.trivia.quiz.unityevent.UnityEventHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The game's calls, made on UnityEventHandler as the game makes them. */
public class UnityEventHandlerTest extends StartTestBase {

    @Test
    public void theGamesQueriesAreAnswered() throws Exception {
        UnityEventHandler handler = UnityEventHandler.getInstance();
        assertEquals(1, handler.GetVersionCodeBridge());
        assertEquals("1.0", handler.GetVersionNameBridge());
        // With nothing stored yet the app counts as a first install, and no video is loaded.
        assertTrue(handler.IsFirstInstallBridge());
        assertFalse(handler.IsVideoHasLoadBridge());
        JSONObject info = new JSONObject(handler.GetDevicesInfoBridge());
        assertEquals(1, info.getInt("app_version_number"));
        assertEquals(Build.MODEL, info.getString("phone_model"));
        assertEquals(0, info.getInt("user_type"));
        // A stored treasure config comes back exactly as it was stored.
        prefs().edit().putString("key_treasure_ab", StartTestBase.TREASURE).commit();
        assertEquals(StartTestBase.TREASURE, handler.GetTreasureDataBridge());
    }

    @Test
    public void withoutAStoredConfigTheTreasureIsOnlyForBuyers() throws Exception {
        UnityEventHandler handler = UnityEventHandler.getInstance();
        // With no stored config, switch is 0 for a plain user and turns to 1 once the buy channel
        // reports apkbuy.
        assertEquals("0", new JSONObject(handler.GetTreasureDataBridge()).getString("switch"));
        BuyChannelBean bean = new BuyChannelBean();
        bean.channel = "fb";
        bean.userTypeName = "apkbuy";
        BuyChannelApi.setBuyChannel(app, bean);
        assertEquals("1", new JSONObject(handler.GetTreasureDataBridge()).getString("switch"));
    }

    @Test
    public void theGamesEventsReachOnlyTheRegisteredBridges() throws Exception {
        UnityPlayerActivity screen = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        UnityEventHandler handler = UnityEventHandler.getInstance();
        // The activity's setup registers a GdprBridge under this name, so unregistering returns
        // true; with it gone, QuitGameBridge leaves the activity running.
        assertTrue(handler.unRegisterObserver("GdprBridge"));
        handler.QuitGameBridge();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isFinishing());
        // Registering a new GdprBridge restores the quit: the next call finishes the activity.
        handler.registerObserver("GdprBridge", new GdprBridge(screen));
        handler.QuitGameBridge();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}
