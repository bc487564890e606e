/*
 * Checks GdprHelperImpl's consent decision and its queue of agreement reports against the local
 * server that GdprServerTest sets up. The helper's preferences and the recorded requests show
 * which path each call took.
 */
package app.impl;

import static com.welbelio.quizdom.trivia.quiz.StartTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;

import app.model.TraceRecord;
import java.util.ArrayList;
import java.util.List;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.Test;

public class GdprHelperTest extends GdprServerTest {

    /**
     * Collects every checkNeedShow answer in call order.
     */
    final List<Boolean> results = new ArrayList<>();

    @Test
    public void agreementThenTheSavedAnswerThenTheCachedOneComeBeforeTheServer() throws Exception {
        // Only this first call reaches the server, and its isProtect of 0 gives false.
        reply(200, "{\"status\":\"success\",\"message\":\"ok\",\"isProtect\":0}");
        helper.checkNeedShow(results::add);
        await(() -> results.size() == 1);
        // A saved check result of 1 is answered true without a request.
        prefs().edit().putInt("saved_check_result", 1).commit();
        helper.checkNeedShow(results::add);
        // Without the saved result, the earlier answer is reused: still false and still no
        // request.
        prefs().edit().remove("saved_check_result").commit();
        helper.checkNeedShow(results::add);
        prefs().edit().putInt("saved_check_result", 1).commit();
        // Once the user has agreed, the answer is false even with a saved result of 1.
        helper.setUserAgreed(true, System.currentTimeMillis());
        helper.checkNeedShow(results::add);
        assertEquals(List.of(false, true, false, false), results);
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void aQueuedReportIsSentWhenTheNetworkReturns() throws Exception {
        helper.setUserAgreed(true, System.currentTimeMillis());
        setOnline(false);
        helper.checkNeedShow(results::add);
        // Queued while offline, the record waits until the connectivity broadcast below starts the
        // upload.
        queue(1, 1);
        setOnline(true);
        reply(200, OK);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The stored queue count dropping to 0 shows that the record was sent and removed.
        await(() -> prefs().getInt("upload_message_array_COUNT", -1) == 0);
        RecordedRequest upload = request();
        assertEquals("/api/v1/agreeCount", upload.getRequestUrl().encodedPath());
        assertEquals("1", upload.getRequestUrl().queryParameter("agress"));
        assertEquals("trace1", upload.getRequestUrl().queryParameter("traceid"));
    }

    @Test
    public void theQueueGoesOutInOrderOneAtATimeAndAFailureStaysForTheNextChange() throws Exception {
        // trace1, trace0 and trace2 are queued in that order; the first upload succeeds and the
        // second gets a 500.
        queue(1, 1);
        queue(0, 2);
        queue(2, 1);
        reply(200, OK);
        reply(500, "");
        helper.processNextUpload();
        // The failure stops the run and clears the pending slot, leaving two records stored with
        // trace0 at the head.
        await(() -> helper.pendingUpload[0] == null && server.getRequestCount() == 2);
        assertEquals("trace1", request().getRequestUrl().queryParameter("traceid"));
        assertEquals("trace0", request().getRequestUrl().queryParameter("traceid"));
        assertEquals(2, prefs().getInt("upload_message_array_COUNT", -1));
        assertEquals("trace0", helper.peekUploadMessage().traceId);
        reply(200, OK);
        reply(200, OK);
        helper.processNextUpload();
        await(() -> prefs().getInt("upload_message_array_COUNT", -1) == 0);
        // The second run resends trace0 (scene 2) and then trace2, which empties the queue.
        assertEquals("2", request().getRequestUrl().queryParameter("scene"));
        assertEquals("trace2", request().getRequestUrl().queryParameter("traceid"));
        assertNull(helper.peekUploadMessage());
    }

    @Test
    public void dataMayBeCollectedFromAnUpgradedOrAgreedUserOnly() {
        assertFalse(helper.isServiceEnabled());
        helper.config.upgradedUser = true;
        assertTrue(helper.isServiceEnabled());
        helper.config.upgradedUser = false;
        helper.setUserAgreed(true, System.currentTimeMillis());
        assertTrue(helper.isServiceEnabled());
    }

    /**
     * The agreement value also forms the trace id and timestamp, so each record can be told apart
     * in the server's requests.
     */
    void queue(int agreement, int scene) {
        TraceRecord record = new TraceRecord();
        record.agreement = agreement;
        record.scene = scene;
        record.traceId = "trace" + agreement;
        record.timestamp = agreement;
        helper.saveUploadMessage(record);
    }
}
