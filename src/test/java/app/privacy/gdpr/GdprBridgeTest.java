/*
 * Drives the privacy consent flow of the game activity from start to finish. Each test first
 * resets the static singletons and seeds the stored check result or consent flag in prefs. It then
 * queues server replies, launches the activity under Robolectric and fires bridge calls. Finally
 * it inspects the recorded HTTP requests, the last message sent to the Unity player, prefs and the
 * progress dialog. Replies must be queued before the call that needs them, because the mock server
 * answers requests strictly in order.
 */
package app.privacy.gdpr;

import static com.welbelio.quizdom.trivia.quiz.StartTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import app.core.AppInitializer;
import app.core.ProgressDialogFragment;
import app.impl.GdprServerTest;
import app.sdk.bridge.PrefsHelper;
import app.util.DeviceUtils;
import com.unity3d.player.UnityPlayer;
import com.welbelio.quizdom.trivia.quiz.UnityPlayerActivity;
import com.welbelio.quizdom.trivia.quiz.unityevent.UnityEventHandler;
import java.time.Duration;
import okhttp3.HttpUrl;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import quiz.ads.InterstitialManager;

public class GdprBridgeTest extends GdprServerTest {

    UnityPlayerActivity activity;

    @Before
    public void resetGame() {
        // These statics would otherwise keep instances from an earlier test's activity, and
        // initStarted would stay true after a test that started the SDKs, so each launch must
        // begin from null and false.
        UnityEventHandler.sInstance = null;
        InterstitialManager.instance = null;
        PrefsHelper.instance = null;
        AppInitializer.initStarted = false;
        UnityPlayer.messages.clear();
    }

    void start() {
        // setup() runs create, start and resume. Idling the main looper then runs the posted work,
        // so the dialog decision and its message exist by the time start returns.
        activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String lastMessage() {
        // Takes the newest message and joins its second and third strings, giving for example
        // "ShowPrivateDialog 1". It throws if no message was sent at all.
        String[] last = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        return last[1] + " " + last[2];
    }

    @Test
    public void atStartTheServerDecidesTheDialogShowsAndItsShowingIsReported() throws Exception {
        // Two replies in order: the first answers the check request with isProtect 1, and the
        // second answers the report that the dialog was shown.
        reply(200, "{\"status\":\"success\",\"message\":\"ok\",\"isProtect\":1}");
        reply(200, OK);
        start();
        // Both requests leave off the main thread, so the test polls until the server has seen
        // two.
        await(() -> server.getRequestCount() == 2);
        HttpUrl check = request().getRequestUrl();
        assertEquals("/api/v1/check", check.encodedPath());
        // The four check parameters (country, version code, cid and the device hash sent as
        // traceid) are joined with slashes so one assertion shows them all.
        assertEquals("US/" + DeviceUtils.getVersionCode(app) + "/7/" + helper.buildDeviceHash(), check.queryParameter("country") + "/"
                + check.queryParameter("vcode") + "/" + check.queryParameter("cid") + "/" + check.queryParameter("traceid"));
        HttpUrl shown = request().getRequestUrl();
        assertEquals("/api/v1/agreeCount", shown.encodedPath());
        assertEquals("2/1", shown.queryParameter("agress") + "/" + shown.queryParameter("scene"));
        assertEquals("ShowPrivateDialog 1", lastMessage());
        // While the dialog shows, the SDKs stay unstarted. The server's answer is saved as
        // saved_check_result so a later launch can decide without the network.
        assertFalse(AppInitializer.initStarted);
        assertEquals(1, prefs().getInt("saved_check_result", 0));
    }

    @Test
    public void noDialogNeededStartsTheSdksAndAnOfflineShowingIsQueued() throws Exception {
        // A stored 2 means no dialog is needed. The launch sends "ShowPrivateDialog 0" and starts
        // the SDKs, and the final request count of 0 shows it never called the server.
        prefs().edit().putInt("saved_check_result", 2).commit();
        start();
        assertEquals("ShowPrivateDialog 0", lastMessage());
        assertTrue(AppInitializer.initStarted);
        prefs().edit().putInt("saved_check_result", 1).commit();
        // Reset so the offline launch below is judged only by what it starts itself.
        AppInitializer.initStarted = false;
        setOnline(false);
        start();
        assertEquals("ShowPrivateDialog 1", lastMessage());
        // Offline, the showing report is queued rather than sent, and the head of the queue
        // carries agreement 2.
        assertEquals(2, helper.peekUploadMessage().agreement);
        assertFalse(AppInitializer.initStarted);
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void acceptingStoresConsentReportsItAndStartsTheSdks() throws Exception {
        prefs().edit().putInt("saved_check_result", 1).commit();
        // The launch happens offline so it sends nothing; going online before accepting lets the
        // single queued OK answer the consent report.
        setOnline(false);
        start();
        setOnline(true);
        reply(200, OK);
        UnityEventHandler.getInstance().AcceptPrivacyBridge();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(prefs().getBoolean("has_user_agreed", false));
        assertTrue(helper.isServiceEnabled());
        assertTrue(AppInitializer.initStarted);
        HttpUrl agreed = request().getRequestUrl();
        // Consent is reported as agress 1 with scene 1.
        assertEquals("1/1", agreed.queryParameter("agress") + "/" + agreed.queryParameter("scene"));
    }

    @Test
    public void deletingShowsProgressThenClearsTheDataAndTheButtonCloses() throws Exception {
        prefs().edit().putBoolean("has_user_agreed", true).commit();
        // Set so the test can check that a delete clears this flag as well as the consent.
        helper.config.upgradedUser = true;
        start();
        UnityEventHandler.getInstance().DeletePrivacyBridge();
        shadowOf(Looper.getMainLooper()).idle();
        ProgressDialogFragment dialog = (ProgressDialogFragment) activity.getFragmentManager().findFragmentByTag("SignDialogFragment");
        assertEquals(activity.getString(0x7f0e0070), dialog.titleView.getText().toString());
        // Consent stays stored while the delete request is still unanswered.
        assertTrue(prefs().getBoolean("has_user_agreed", false));
        HttpUrl delete = request().getRequestUrl();
        // A delete is reported as agress 0 with scene 2.
        assertEquals("0/2", delete.queryParameter("agress") + "/" + delete.queryParameter("scene"));
        // The reply is queued only now, so the delete stays pending while the in-progress title
        // and the unchanged consent are checked.
        reply(200, OK);
        // A successful delete ends by clearing the app's user data. The reply is handled off the
        // main thread, so the test polls for that.
        await(() -> shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).isApplicationUserDataCleared());
        assertFalse(prefs().getBoolean("has_user_agreed", true) || helper.config.upgradedUser);
        // Advancing the main looper by two seconds runs the delayed switch of the dialog to step
        // 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(1, dialog.step);
        assertEquals(activity.getString(0x7f0e006e), dialog.titleView.getText().toString());
        assertEquals(View.VISIBLE, dialog.actionView.getVisibility());
        dialog.actionView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // At step 1 the dialog shows a button, and clicking it removes the dialog.
        assertFalse(dialog.isAdded());
    }

    @Test
    public void aBusyFailedOrOfflineDeleteEndsAtStep2AndQueuesTheReport() throws Exception {
        prefs().edit().putBoolean("has_user_agreed", true).commit();
        start();
        // Only one reply is queued for three deletes. The first gets a 500, the second comes while
        // the first is busy, and the third runs offline.
        reply(500, "");
        UnityEventHandler.getInstance().DeletePrivacyBridge();
        UnityEventHandler.getInstance().DeletePrivacyBridge();
        shadowOf(Looper.getMainLooper()).idle();
        // Consent is cleared locally even though the server call failed.
        assertFalse(prefs().getBoolean("has_user_agreed", true));
        // The failed call and the busy call each queue a delete report, so the count reaches 2.
        await(() -> prefs().getInt("upload_message_array_COUNT", 0) == 2);
        setOnline(false);
        UnityEventHandler.getInstance().DeletePrivacyBridge();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ProgressDialogFragment dialog = (ProgressDialogFragment) activity.getFragmentManager().findFragmentByTag("SignDialogFragment");
        assertEquals(2, dialog.step);
        assertEquals(activity.getString(0x7f0e006c), dialog.titleView.getText().toString());
        assertEquals(3, prefs().getInt("upload_message_array_COUNT", 0));
        assertEquals("0/2", helper.peekUploadMessage().agreement + "/" + helper.peekUploadMessage().scene);
        // Only the first delete reached the server; the other two only queued their reports.
        assertEquals(1, server.getRequestCount());
    }
}
