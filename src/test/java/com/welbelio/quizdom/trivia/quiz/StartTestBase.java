/*
 * Resets the app's static state before each app-start test: singletons and flags are nulled and
 * the GDPR helper is set up again. A MockWebServer is then started on a free local port, and its
 * URL becomes the A/B endpoint. The helpers told, records and await read the static message and
 * record lists, which the app fills from other threads. They lock on those same lists, and await
 * pumps the main looper while it waits. The default locale is saved when the test object is built
 * and restored after each test.
 */
package com.welbelio.quizdom.trivia.quiz;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;

import abtest.config.AbTestUrls;
import app.core.AppInitializer;
import app.impl.GdprHelperImpl;
import app.init.SdkInitializer;
import app.init.config.ConfigUpdater;
import app.model.AppConfig;
import app.sdk.bridge.AppSession;
import app.sdk.bridge.PrefsHelper;
import app.thread.alarm.UploadAlarmScheduler;
import quiz.ads.InterstitialManager;
import quiz.notification.NotificationScheduler;

import com.adsdk.core.loader.AdLoader;
import com.cs.bd.buychannel.BuyChannelApi;
import com.cs.statistic.StatisticsManager;
import com.unity3d.player.UnityPlayer;
import com.welbelio.quizdom.trivia.quiz.unityevent.UnityEventHandler;
import com.zaltanex.gamesdk.GameSdkApi;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A fresh app start: the app's static state cleared, and a local server standing in for the A/B
 * config server (sid 2 answers the mini-activity messages, any other sid the treasure config).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StartTestBase {
    /**
     * Returned for any sid but 2; tests compare the stored preference with it character for
     * character.
     */
    public static final String TREASURE = "{\"cfg_tb_id\":0,\"cfg_id\":7,\"switch\":\"1\"}";
    /**
     * Returned for sid 2; the app stores it as the single entry of a JSON array.
     */
    public static final String MINI = "{\"msg_ordinal\":\"1\",\"offline_duration\":\"1\",\"msg_title\":\"1\",\"msg_content\":\"hi\"}";
    public final Locale locale = Locale.getDefault();
    public final MockWebServer abServer = new MockWebServer();
    public Application app;

    @Before
    public void freshStart() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Every singleton and flag the start touches is cleared, so each getInstance and init runs
        // as on a cold start instead of keeping an earlier test's context and state.
        PrefsHelper.instance = null;
        AppInitializer.instance = null;
        AppInitializer.initStarted = false;
        UnityEventHandler.sInstance = null;
        UploadAlarmScheduler.instance = null;
        SdkInitializer.config = null;
        SdkInitializer.initialized = false;
        ConfigUpdater.instance = null;
        InterstitialManager.instance = null;
        AdLoader.shared.loaded = false;
        NotificationScheduler.instance = null;
        AppSession.instance = null;
        UnityPlayerActivity.instance = null;
        GameSdkApi.sContext = null;
        GdprHelperImpl.instance = null;
        // The helper is rebuilt straight after being cleared and set up with cid 1, so every test
        // starts from the same GDPR state.
        GdprHelperImpl.getHelper().setup(app, new AppConfig().setCid(1), "key", "secret");
        BuyChannelApi.params = null;
        BuyChannelApi.listeners.clear();
        UnityPlayer.messages.clear();
        StatisticsManager.records.clear();
        abServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // A request with no sid also gets TREASURE; either answer is wrapped as the only
                // entry of datas.cfgs with status 200.
                String cfg = "2".equals(request.getRequestUrl().queryParameter("sid")) ? MINI : TREASURE;
                return new MockResponse().setBody("{\"status\":200,\"datas\":{\"cfgs\":[" + cfg + "]}}");
            }
        });
        // Port 0 takes a free port, and the URL is read only after start, so AbTestUrls.protocol
        // holds the real port.
        abServer.start(InetAddress.getByName("127.0.0.1"), 0);
        AbTestUrls.protocol = abServer.url("/ab").toString();
    }

    @After
    public void stopServer() throws Exception {
        // Puts back the locale saved at construction, so a test that changed it does not affect
        // the next one.
        Locale.setDefault(locale);
        abServer.shutdown();
    }

    public SharedPreferences prefs() {
        return PrefsHelper.getInstance().prefs;
    }

    /** What the game was told, as "method message". */
    public static List<String> told() {
        // Copies the list under its lock, giving a snapshot; entries 1 and 2 of each array are the
        // method and the message, and entry 0 is not used.
        List<String> told = new ArrayList<>();
        synchronized (UnityPlayer.messages) {
            for (String[] message : UnityPlayer.messages) {
                told.add(message[1] + " " + message[2]);
            }
        }
        return told;
    }

    /**
     * Counts the statistic records that start with prefix, holding the list's lock while it
     * streams over them.
     */
    public static long records(String prefix) {
        synchronized (StatisticsManager.records) {
            return StatisticsManager.records.stream().filter(r -> r.startsWith(prefix)).count();
        }
    }

    /** Runs the main looper until what the other threads post has come in. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times with 10 ms sleeps, about ten seconds, and idles the main looper
        // each round so posted callbacks run; the last assertTrue fails the test if the condition
        // never held.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }
}
