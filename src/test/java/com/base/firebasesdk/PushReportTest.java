/*
 * Covers push notification reporting. A received message posts a notification whose content intent
 * opens the game and records a click, and whose delete intent records a clear, both as protocol 27
 * records in StatisticsManager.records. The two intent services do the same when called directly.
 * A statistic broadcast sends a protocol 28 record carrying the app key and saves when it was
 * uploaded.
 */
package com.base.firebasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.base.firebasesdk.notification.ClickService;
import com.base.firebasesdk.notification.DeleteService;
import com.cs.statistic.StatisticsManager;
import com.google.firebase.messaging.RemoteMessage;
import com.welbelio.quizdom.trivia.quiz.firebase.MessageService;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import sdk.base.firebase.ClientInfo;
import sdk.base.firebase.statistic.StatisticStore;

@RunWith(RobolectricTestRunner.class)
public class PushReportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> records = StatisticsManager.records;
    /**
     * After the protocol id it matches a numeric column, any column without a pipe, and then the
     * package name. For example "27||5||x||<package>||m1||firebase_click||" matches when appended
     * to "27".
     */
    private final String prefix = "\\|\\|\\d+\\|\\|[^|]*\\|\\|" + app.getPackageName() + "\\|\\|";

    @Before
    public void clearRecords() {
        // The record list is static and shared, so it is cleared to make records.get(0) this
        // test's first record.
        records.clear();
    }

    @Test
    public void aPushNotificationOpensTheGameAndReportsItsClickAndClear() throws Exception {
        Bundle data = new Bundle();
        data.putString("message_id", "m1");
        data.putString("title", "Quiz");
        data.putString("body", "New questions");
        // The message is built straight from a bundle holding message_id, title and body, then
        // handed to the service as if it had been received.
        Robolectric.setupService(MessageService.class).onMessageReceived(new RemoteMessage(data));
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Quiz", notification.extras.getString(Notification.EXTRA_TITLE));

        notification.contentIntent.send();
        // Sending the PendingIntent queues work on the main looper, and idling runs it before the
        // started activity and record are checked.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), started.getComponent());
        // The record itself is the failure message, so a mismatch shows what was written. The
        // trailing "||" means the last column is empty.
        assertTrue(records.get(0), records.get(0).matches("27" + prefix + "m1\\|\\|firebase_click\\|\\|"));

        notification.deleteIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(records.get(1), records.get(1).matches("27" + prefix + "m1\\|\\|firebase_clear\\|\\|"));
    }

    @Test
    public void theServiceTwinsOpenTheGameAndReport() {
        // The click service reads "messageId" and the delete service reads "messageid", so each
        // intent uses the key its own service expects.
        Intent click = new Intent().putExtra("messageId", "m2");
        // onHandleIntent is called directly, so the work runs synchronously on the test thread.
        Robolectric.buildIntentService(ClickService.class, click).create().get().onHandleIntent(click);
        Intent delete = new Intent().putExtra("messageid", "m2");
        Robolectric.buildIntentService(DeleteService.class, delete).create().get().onHandleIntent(delete);

        assertEquals(app.getPackageName(), shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(records.get(0).matches("27" + prefix + "m2\\|\\|firebase_click\\|\\|"));
        assertTrue(records.get(1).matches("27" + prefix + "m2\\|\\|firebase_clear\\|\\|"));
    }

    @Test
    public void theDelayedUploadSendsTheAppKeyRecordAndStoresItsTime() {
        // The key is set only for the broadcast and reset in finally so later tests do not see it.
        ClientInfo.appKey = "key1";
        try {
            // setPackage makes the broadcast explicit to this app, and the statistic type 9999
            // selects the delayed upload.
            app.sendBroadcast(new Intent("com.firebase.STATISTIC").setPackage(app.getPackageName()).putExtra("key_statistic_type", 9999));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ClientInfo.appKey = null;
        }
        assertTrue(records.get(0), records.get(0).matches("28" + prefix + "key1\\|\\|"));
        long time = StatisticStore.getInstance(app).context.getSharedPreferences("", 0).getLong("last_protocol28_upload_time", 0);
        // The saved upload time must fall within the last minute, showing it was written by this
        // run.
        assertTrue(System.currentTimeMillis() - time < 60000);
    }
}
