/*
 * Tests the popup shown to returning players. NotificationScheduler schedules
 * NotificationJobService, which registers the screen receiver, while MainReceiver and MainService
 * reschedule the job. Screen broadcasts make MiniMessageManager pick a message from the JSON
 * stored in prefs, by hours since key_start_app_time and by the stored index. Before the SDKs
 * start the server time is fetched through Volley, image messages open only after the picture
 * loads, and MiniActivity's buttons and self-closing are checked. setUp nulls each singleton so
 * every test starts empty.
 */
package quiz.notification;

import static com.welbelio.quizdom.trivia.quiz.StartTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.core.AppInitializer;
import app.sdk.bridge.PrefsHelper;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;
import com.welbelio.quizdom.trivia.quiz.R;
import com.welbelio.quizdom.trivia.quiz.UnityPlayerActivity;
import com.welbelio.quizdom.trivia.quiz.daemon.MainReceiver;
import com.welbelio.quizdom.trivia.quiz.daemon.MainService;
import com.welbelio.quizdom.trivia.quiz.mini.MiniActivity;
import com.welbelio.quizdom.trivia.quiz.notification.NotificationJobService;
import com.welbelio.quizdom.trivia.quiz.notification.NotificationMessageReceiver;
import java.net.InetAddress;
import java.net.URI;
import java.time.Duration;
import java.util.Base64;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import quiz.mini.MiniMessageManager;

@RunWith(RobolectricTestRunner.class)
public class MiniPopupTest {
    /**
     * One hour in milliseconds; offline_duration values are in hours.
     */
    private static final long HOUR = 3600000L;
    private Application app;
    private SharedPreferences prefs;
    private MockWebServer server;
    private RequestQueue queue;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        PrefsHelper.instance = null;
        NotificationScheduler.instance = null;
        MiniMessageManager.instance = null;
        AppInitializer.instance = null;
        // With initStarted true the device clock is used; the server-time test sets it false to
        // make the fetch happen.
        AppInitializer.initStarted = true;
        UnityPlayerActivity.instance = null;
        prefs = PrefsHelper.getInstance().prefs;
    }

    @After
    public void tearDown() throws Exception {
        if (queue != null) {
            queue.stop();
        }
        if (server != null) {
            server.shutdown();
        }
    }

    /** Stores one message per duration (hours), the first titled titleCode, and the start time. */
    private void storeMessages(long startTime, String titleCode, String image, int... durations) throws Exception {
        // Messages are numbered from 1 in msg_ordinal; with durations 1 and 3 the first is due one
        // hour after the start time and the second three hours after. Only the first gets the
        // given title and image; the rest use title "1" and no image.
        JSONArray messages = new JSONArray();
        for (int i = 0; i < durations.length; i++) {
            messages.put(new JSONObject().put("msg_ordinal", String.valueOf(i + 1))
                    .put("offline_duration", String.valueOf(durations[i])).put("msg_content", "m" + (i + 1))
                    .put("msg_title", i == 0 ? titleCode : "1").put("publish_img", i == 0 ? image : ""));
        }
        // apply updates the in-memory prefs at once, so reads right after see the data.
        prefs.edit().putString("key_mini_activity_data", messages.toString()).putLong("key_start_app_time", startTime).apply();
    }

    /** Volley answers from its own threads onto the main looper, so the looper is turned until a start. */
    private Intent waitForStartedActivity() throws Exception {
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        // The peeked start is taken off the list here, so a later check sees only newer starts.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The test queue sends every request to the local server, keeping its path. */
    private void serveLocally(MockResponse response) throws Exception {
        server = new MockWebServer();
        // One response is queued, so only the first request is answered with it.
        server.enqueue(response);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        // The rewriter keeps only the path of each URL, so an image address ending in /p.png
        // becomes that path on the local server and no outside host is contacted.
        queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack(url -> server.url(URI.create(url).getPath()).toString())));
        queue.start();
        // Injecting the queue makes the app's requests go through it.
        AppInitializer.getInstance().volleyQueue = queue;
    }

    private boolean screenReceiverRegistered() {
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            // Receivers are matched by type, since only the receiver class is known here.
            if (wrapper.getBroadcastReceiver() instanceof NotificationMessageReceiver) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void notificationJobRegistersTheScreenReceiverAndReschedules() {
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        NotificationScheduler.getInstance().scheduleNotificationJob();
        shadowOf(Looper.getMainLooper()).idle();
        // The job must be pending under id 0 and must run NotificationJobService.
        assertEquals(NotificationJobService.class.getName(), jobs.getPendingJob(0).getService().getClassName());

        // Cancelling first means a pending job at the end can only come from onStopJob.
        jobs.cancelAll();
        NotificationJobService job = Robolectric.setupService(NotificationJobService.class);
        // Returning true tells the scheduler the work goes on; starting also registers the screen
        // receiver.
        assertTrue(job.onStartJob(null));
        assertTrue(screenReceiverRegistered());
        job.onStopJob(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(jobs.getPendingJob(0));
    }

    @Test
    public void daemonReceiverAndServiceReschedule() {
        JobScheduler jobs = app.getSystemService(JobScheduler.class);
        new MainReceiver().onReceive(app, new Intent());
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(jobs.getPendingJob(0));

        // Cancelled again so that only the service's own rescheduling can leave a pending job.
        jobs.cancelAll();
        Robolectric.buildService(MainService.class).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(jobs.getPendingJob(0));
    }

    @Test
    public void unlockOpensThePopupOncePerScreenOffCycle() throws Exception {
        long now = System.currentTimeMillis();
        // Started 2 h 1 min ago with messages due at 1 h and 3 h, so only the first is due;
        // showing it moves the stored index to 2.
        storeMessages(now - 2 * HOUR - 60000, "1", "", 1, 3);
        NotificationScheduler.getInstance().registerScreenReceiver();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MiniActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, prefs.getInt("key_mini_data_index", 0));

        // The second message is due now, but only a new screen-off cycle shows it.
        prefs.edit().putLong("key_start_app_time", now - 4 * HOUR).apply();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(shadowOf(app).getNextStartedActivity());
        // Showing the second message moves the index to 3.
        assertEquals(3, prefs.getInt("key_mini_data_index", 0));
    }

    @Test
    public void beforeTheSdksStartTheServerTimeCounts() throws Exception {
        AppInitializer.initStarted = false;
        long start = System.currentTimeMillis();
        // The local clock is at the start, so only the server time, 2 h 1 min later, can make the
        // 1 h message due.
        long serverTime = start + 2 * HOUR + 60000;
        serveLocally(new MockResponse().setBody("{\"currentTime\":" + serverTime + "}"));
        storeMessages(start, "1", "", 1, 3);
        NotificationScheduler.getInstance().registerScreenReceiver();

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        assertNotNull(waitForStartedActivity());
        // The fetched time is stored under key_server_time, and the request keeps its path on the
        // local server.
        assertEquals(serverTime, prefs.getLong("key_server_time", 0));
        assertEquals("/adv_time/time/getCurrentTime", server.takeRequest().getPath());
    }

    @Test
    public void anImageMessageOpensOnceItsPictureLoaded() throws Exception {
        byte[] png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
        // The served bytes are the picture the image message asks for.
        serveLocally(new MockResponse().setBody(new Buffer().write(png)));
        storeMessages(System.currentTimeMillis() - 2 * HOUR, "2", "https://images.example/p.png", 1);

        // Title code 2 comes with an image; nothing opens until the picture has loaded, so waiting
        // for the start proves the load.
        MiniMessageManager.getInstance().selectMessage(System.currentTimeMillis());
        Intent started = waitForStartedActivity();
        assertNotNull(MiniMessageManager.getInstance().image);
        MiniActivity popup = Robolectric.buildActivity(MiniActivity.class, started).setup().get();
        // Title code 2 uses the second container and hides the first.
        assertEquals(View.VISIBLE, popup.findViewById(R.id.ll_container_2).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.ll_container_1).getVisibility());
    }

    @Test
    public void theMessageFollowsTheOfflineHoursAndTheStoredIndex() throws Exception {
        long now = System.currentTimeMillis();
        // Started half an hour ago, so at now the 1 h message is not yet due.
        storeMessages(now - HOUR / 2, "1", "", 1, 24, 72);
        MiniMessageManager manager = MiniMessageManager.getInstance();
        manager.selectMessage(now);
        assertNull(shadowOf(app).getNextStartedActivity());

        // 30 hours: the latest due message (24 h) is shown and the first one is skipped.
        manager.selectMessage(now + 30 * HOUR);
        // The index moves past the shown message to 3, and selecting again at the same time opens
        // nothing.
        assertEquals("m2", manager.content);
        assertEquals(3, prefs.getInt("key_mini_data_index", 0));
        assertNotNull(shadowOf(app).getNextStartedActivity());
        manager.selectMessage(now + 30 * HOUR);
        assertNull(shadowOf(app).getNextStartedActivity());

        // At 100 h the 72 h message is due, and the index becomes 4.
        manager.selectMessage(now + 100 * HOUR);
        assertEquals("m3", manager.content);
        assertEquals(4, prefs.getInt("key_mini_data_index", 0));
    }

    @Test
    public void popupTapOpensTheGameAndItClosesItselfAfterFiveSeconds() {
        // Title code 1 picks the first container layout.
        MiniMessageManager.getInstance().titleCode = 1;
        MiniActivity popup = Robolectric.buildActivity(MiniActivity.class).setup().get();
        assertEquals(View.VISIBLE, popup.findViewById(R.id.ll_container_1).getVisibility());
        assertEquals(View.GONE, popup.findViewById(R.id.ll_container_2).getVisibility());
        assertEquals("Play", ((Button) popup.findViewById(R.id.btn_close_1)).getText().toString());
        assertEquals("Play", ((Button) popup.findViewById(R.id.btn_close_2)).getText().toString());
        assertEquals(R.drawable.mini_icon, shadowOf(((ImageView) popup.findViewById(R.id.iv_mini_btn_1)).getDrawable()).getCreatedFromResId());
        // Play opens the game and finishes the popup.
        popup.findViewById(R.id.btn_close_1).performClick();
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(popup.isFinishing());

        MiniActivity closed = Robolectric.buildActivity(MiniActivity.class).setup().get();
        // The close area finishes the popup without opening the game.
        closed.findViewById(R.id.fl_close_1_container).performClick();
        assertNull(shadowOf(closed).getNextStartedActivity());
        assertTrue(closed.isFinishing());

        MiniActivity idle = Robolectric.buildActivity(MiniActivity.class).setup().get();
        // Left alone, the popup finishes after five seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(idle.isFinishing());
    }
}
