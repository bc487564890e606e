/*
 * Checks what an app start does by launching UnityPlayerActivity, or by calling
 * AppInitializer.init directly, on the reset state that StartTestBase builds. The tests cover what
 * the game is told, when the SDKs start, and what the start leaves in preferences, alarms, jobs
 * and the local A/B server. Work that other threads post is awaited with await, which pumps the
 * main looper. The results are then read through told, records and prefs. Where the consent dialog
 * matters, the default locale is set before the activity is built.
 */
package com.welbelio.quizdom.trivia.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;

import app.buychannel.model.BuyChannelBean;
import app.core.AppInitializer;
import app.init.SdkInitializer;
import app.sdk.bridge.AppSession;
import app.thread.common.BackgroundHandler;
import app.thread.alarm.UploadAlarmScheduler;

import com.cs.bd.ad.AdSdkApi;
import com.cs.bd.buychannel.BuyChannelApi;
import com.welbelio.quizdom.trivia.quiz.statistic.schedule.AlarmStatisticReceiver;
import com.welbelio.quizdom.trivia.quiz.unityevent.UnityEventHandler;
import com.zaltanex.gamesdk.GameSdkApi;
import com.zaltanex.gamesdk.event.ZaltanexEventDao;
import com.zaltanex.gamesdk.event.ZaltanexEventReport;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class AppStartTest extends StartTestBase {

    /** The README's start command: the app starts, the game screen opens, and each message to the game is printed. */
    @Test
    public void launchTellsTheGameAndStartsTheSdksWhenNoDialogIsNeeded() throws Exception {
        // Under this locale the game is told ShowPrivateDialog 0 and init starts at once, unlike
        // the Estonian locale in the next test.
        Locale.setDefault(Locale.US);
        UnityPlayerActivity screen = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        // The four messages come in from startup work, so the count is awaited before the exact
        // list is compared; the list is in the order UnityPlayer.messages received them.
        await(() -> told().size() == 4);
        assertEquals(List.of("UseOfficialServer 0", "SetUseNetWorkTime 0", "UnityLog 0", "ShowPrivateDialog 0"), told());
        assertTrue(AppInitializer.initStarted);
        // The activity that setup built is the one AppSession holds as current.
        assertSame(screen, AppSession.getInstance().currentActivity);
    }

    @Test
    public void theSdksStartOnceAfterConsent() throws Exception {
        // Under this locale the game is asked to show the dialog, and initStarted stays false
        // until consent is given.
        Locale.setDefault(new Locale("et", "EE"));
        UnityPlayerActivity screen = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        await(() -> told().contains("ShowPrivateDialog 1"));
        assertFalse(AppInitializer.initStarted);

        // The game's consent call is what starts initialisation; every check after it is a side
        // effect of that one start.
        UnityEventHandler.getInstance().AcceptPrivacyBridge();
        // Both A/B answers are stored asynchronously, so both keys are awaited; the mini-activity
        // config is stored wrapped in a JSON array.
        await(() -> prefs().contains("key_treasure_ab") && prefs().contains("key_mini_activity_data"));
        assertEquals(TREASURE, prefs().getString("key_treasure_ab", ""));
        assertEquals("[" + MINI + "]", prefs().getString("key_mini_activity_data", ""));
        assertTrue(prefs().getBoolean("key_first_use_buy_sdk", false));
        // The first start time is stored and also handed to the ad SDK as its install time, so the
        // two values must be equal.
        assertTrue(prefs().getLong("KEY_FIRST_START_APP", 0) > 0);
        assertEquals(prefs().getLong("KEY_FIRST_START_APP", 0), AdSdkApi.clientParams.installTime);
        // Nothing was stored before this start, so the user is not marked old;
        // aUserFromBeforeTheBuySdkIsMarkedOld stores version code 1 first and gets the opposite.
        assertEquals(1, prefs().getInt("key_version_code", 0));
        assertFalse(BuyChannelApi.params.values.oldUserWithoutSdk);
        assertEquals(1, records("19||"));
        assertEquals("0", AdSdkApi.clientParams.useFrom);
        assertTrue(SdkInitializer.initialized);
        // The start arms an RTC alarm whose broadcast carries statistic type 1, and schedules a
        // job with id 0.
        ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC, alarm.getType());
        Intent statistic = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("com.freepuzzlegames.logoguessing.quiz.STATISTIC", statistic.getAction());
        assertEquals(1, statistic.getIntExtra("key_statistic_type", 0));
        assertEquals(0, app.getSystemService(JobScheduler.class).getAllPendingJobs().get(0).getId());

        // A second initSdks must not register another buy-channel listener or query again: one
        // listener and the two A/B requests (treasure and mini-activity) remain.
        screen.initSdks();
        assertEquals(1, BuyChannelApi.listeners.size());
        assertEquals(2, abServer.getRequestCount());
    }

    @Test
    public void aNewBuyChannelReachesTheAdParamsTheConfigAndTheMiniActivityRequest() throws Exception {
        // Init's own two A/B requests are awaited first so they can be told apart from the ones
        // the channel change causes.
        AppInitializer.getInstance().init();
        await(() -> abServer.getRequestCount() == 2);
        BuyChannelBean bean = new BuyChannelBean();
        bean.channel = "fb";
        bean.channelType = 2;
        bean.userTypeName = "userbuy";
        // The new channel is seen at once in the ad client params and in SdkInitializer.config,
        // before any request returns.
        BuyChannelApi.setBuyChannel(app, bean);
        assertEquals("fb", AdSdkApi.clientParams.buyChannel);
        assertEquals("2", AdSdkApi.clientParams.useFrom);
        assertEquals(2, SdkInitializer.config.userType);
        // The change sends two more A/B requests; the two from init are taken and dropped, and
        // both new ones must carry the channel as utm_source and user_from.
        await(() -> abServer.getRequestCount() == 4);
        abServer.takeRequest();
        abServer.takeRequest();
        for (int i = 0; i < 2; i++) {
            RecordedRequest request = abServer.takeRequest();
            assertEquals("fb", request.getRequestUrl().queryParameter("utm_source"));
            assertEquals("2", request.getRequestUrl().queryParameter("user_from"));
        }
    }

    @Test
    public void comingBackToTheForegroundUploadsTheActivationRecord() throws Exception {
        Locale.setDefault(Locale.US);
        ActivityController<UnityPlayerActivity> screen = Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        await(() -> AppInitializer.initStarted);
        // The activation record is not written by the first start, only on coming back: one
        // pause-stop-start-resume cycle gives exactly one.
        assertEquals(0, records("59||"));
        screen.pause().stop().start().resume();
        await(() -> records("59||") == 1);
    }

    @Test
    public void gameEventsAreStoredWhenTheFlushAlarmCameBeforeTheSdks() throws Exception {
        // As the event class loads when the alarm comes first, before the SDKs bind it to the app.
        ZaltanexEventReport.mDao = new ZaltanexEventDao(GameSdkApi.sContext);
        ZaltanexEventReport.isNeedUpload = true;
        // The flush type is read from the statistic_type_flush resource and parsed, not written as
        // a number.
        app.sendBroadcast(new Intent("com.freepuzzlegames.logoguessing.quiz.STATISTIC").setClass(app, AlarmStatisticReceiver.class)
                .putExtra("key_statistic_type", Integer.parseInt(app.getString(R.string.statistic_type_flush))));
        // The broadcast runs on the main looper and may hand work to BackgroundHandler's thread,
        // so both are drained before the app starts.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(BackgroundHandler.handlerThread.getLooper()).idle();

        Locale.setDefault(Locale.US);
        Robolectric.buildActivity(UnityPlayerActivity.class).setup();
        await(() -> AppInitializer.initStarted);
        ZaltanexEventReport.send("level_end", Collections.singletonMap("level", "1"));
        // The event sent after the start must land in the DAO made before it: exactly one stored
        // row.
        assertEquals(1, ZaltanexEventReport.mDao.queryAll().size());
    }

    @Test
    public void aUserFromBeforeTheBuySdkIsMarkedOld() {
        // A version code stored before init marks the user old with an empty old buy channel; no
        // await is needed, because the flag is set within init.
        prefs().edit().putInt("key_version_code", 1).commit();
        AppInitializer.getInstance().init();
        assertTrue(BuyChannelApi.params.values.oldUserWithoutSdk);
        assertEquals("", BuyChannelApi.params.values.oldBuyChannel);
    }

    @Test
    public void aMissingProductIdStopsTheStartForGood() {
        AppInitializer initializer = AppInitializer.getInstance();
        Resources res = app.getResources();
        // The wrapper's Resources report 0 for cfg_product_id and pass every other lookup on, so
        // only the product id is missing.
        initializer.context = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public int getInteger(int id) {
                        return id == R.integer.cfg_product_id ? 0 : super.getInteger(id);
                    }
                };
            }
        };
        // The first init throws, and the second returns quietly and still starts nothing: a failed
        // start is not tried again.
        assertThrows(IllegalArgumentException.class, initializer::init);
        assertFalse(SdkInitializer.initialized);
        initializer.init();
        assertFalse(SdkInitializer.initialized);
    }

    @Test
    public void anOverdueStatisticAlarmFiresNow() {
        AlarmManager am = app.getSystemService(AlarmManager.class);
        PendingIntent operation = PendingIntent.getBroadcast(app, 1, new Intent("statistic"), 0);
        long now = System.currentTimeMillis();
        // The last upload was nine hours ago, past the eight hours StatisticFlushTest finds
        // between flushes, so the next alarm must not lie in the past: its trigger is now or
        // later.
        prefs().edit().putLong("statistic_last_upload_time", now - 9 * 60 * 60 * 1000).commit();
        UploadAlarmScheduler.getInstance(app).scheduleUpload(am, operation);
        assertTrue(shadowOf(am).getNextScheduledAlarm().getTriggerAtMs() >= now);
    }
}
