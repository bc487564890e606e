/*
 * Checks the statistic alarm that AppInitializer.init arms, using its own singleton reset instead
 * of StartTestBase. One test fires that alarm's PendingIntent and follows the flush to an HTTP
 * request, a saved upload time and a re-armed alarm. The other sends a different statistic type
 * and finds no time saved. deliver drains the main looper, then BackgroundHandler's looper,
 * because the receiver's work can go on there.
 */
package com.welbelio.quizdom.trivia.quiz.statistic.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.core.AppInitializer;
import app.sdk.bridge.PrefsHelper;
import app.thread.alarm.UploadAlarmScheduler;
import app.thread.common.BackgroundHandler;
import com.zaltanex.gamesdk.event.ZaltanexEventDao;
import com.zaltanex.gamesdk.event.ZaltanexEventReport;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.concurrent.TimeUnit;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class StatisticFlushTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = app.getSystemService(AlarmManager.class);

    @Before
    public void freshSingletons() {
        // Reset so that init, preferences and the alarm scheduler are built anew in each test.
        AppInitializer.instance = null;
        AppInitializer.initStarted = false;
        PrefsHelper.instance = null;
        UploadAlarmScheduler.instance = null;
    }

    private ScheduledAlarm statisticAlarm() {
        // The alarm is picked by the receiver class in its saved intent, not by its place in the
        // list.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (AlarmStatisticReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        throw new AssertionError("no statistic alarm");
    }

    private void deliver() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(BackgroundHandler.handlerThread.getLooper()).idle();
    }

    /** The event host is fixed in the code: this machine's server takes the flush as HTTP proxy. */
    @Test
    public void theAlarmThatInitArmsFlushesStoresTheTimeAndReArmsEightHoursOn() throws Exception {
        // The default selector is saved and put back in finally, so later tests are not routed to
        // this server.
        ProxySelector defaultSelector = ProxySelector.getDefault();
        MockWebServer server = new MockWebServer();
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // Connections that use the default selector go through the local server as proxy, so the
        // flush reaches it and its request line carries the full URL with /events.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", server.getPort())));
        try {
            AppInitializer.getInstance().init();
            ZaltanexEventReport.mDao = new ZaltanexEventDao(app);
            // Static flags outlive a test, so isUploading is reset, and one event is stored to
            // give the flush something to send.
            ZaltanexEventReport.isUploading = false;
            ZaltanexEventReport.mDao.insert("{\"name\":\"level\",\"time\":1}");
            statisticAlarm().operation.send();
            deliver();
            // takeRequest gives null after five seconds without a request, which fails here as a
            // NullPointerException rather than an assertion.
            assertTrue(server.takeRequest(5, TimeUnit.SECONDS).getRequestLine().contains("/events"));
        } finally {
            ProxySelector.setDefault(defaultSelector);
            server.shutdown();
        }

        // The upload time was saved within the last minute, and the alarm is re-armed exactly 8 *
        // 60 * 60 * 1000 = 28,800,000 ms after it.
        long last = PrefsHelper.getInstance().prefs.getLong("statistic_last_upload_time", 0);
        assertTrue(System.currentTimeMillis() - last < 60000);
        assertEquals(last + 8 * 60 * 60 * 1000, statisticAlarm().getTriggerAtMs());
    }

    @Test
    public void anotherStatisticTypeDoesNoFlush() {
        AppInitializer.getInstance().init();
        // The flush type is read from a string resource by numeric id and parsed; one more than it
        // is a type that must not flush.
        int flushType = Integer.parseInt(app.getString(2131624099));
        app.sendBroadcast(new Intent("com.freepuzzlegames.logoguessing.quiz.STATISTIC")
                .setClass(app, AlarmStatisticReceiver.class).putExtra("key_statistic_type", flushType + 1));
        deliver();

        // The default of -1 tells a missing key from any stored time, so this proves no upload
        // time was written.
        assertEquals(-1, PrefsHelper.getInstance().prefs.getLong("statistic_last_upload_time", -1));
    }
}
