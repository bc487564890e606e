/*
 * Tests ZaltanexEventReport's batching against LocalServer: events are stored through the DAO and
 * posted as one JSON array, and the request line, the body and what is left in the table are
 * checked. Because the event host is fixed, setUp routes all HTTP through the local server as a
 * proxy. It also resets the static context, DAO and the isUploading and isNeedUpload flags, which
 * would otherwise carry over between tests. tearDown puts the default proxy selector back and
 * stops the server.
 */
package com.zaltanex.gamesdk;


import static com.welbelio.quizdom.trivia.quiz.StartTestBase.await;
import static org.junit.Assert.*;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import com.zaltanex.gamesdk.event.ZaltanexEventDao;
import com.zaltanex.gamesdk.event.ZaltanexEventReport;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The event host is fixed in the code: it is reached through this machine's server as HTTP proxy. */
@RunWith(RobolectricTestRunner.class)
public class ZaltanexEventReportTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured at construction so tearDown can restore it; otherwise later tests would still send
     * through a stopped proxy.
     */
    private final ProxySelector defaultSelector = ProxySelector.getDefault();
    private LocalServer server;

    @Before
    public void setUp() throws Exception {
        GameSdkApi.sContext = app;
        ZaltanexEventReport.mDao = new ZaltanexEventDao(app);
        ZaltanexEventReport.isUploading = false;
        ZaltanexEventReport.isNeedUpload = true;
        server = new LocalServer();
        server.replies.put("/events", "200 {\"upload\":true}");
        // Through a proxy the request line carries the absolute URI, which is why the URI checked
        // below starts with the host and not with "/events".
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", server.port())));
    }

    @After
    public void tearDown() {
        ProxySelector.setDefault(defaultSelector);
        server.stop();
    }

    @Test
    public void thirtyEventsGoUpInOneBatchAndAreDeletedWhenTaken() throws Exception {
        // 29 events stay below the batch size, so nothing is sent until the thirtieth.
        for (int i = 0; i < 29; i++) {
            ZaltanexEventReport.send("level", Collections.singletonMap("n", "" + i));
        }
        assertTrue(server.requests.isEmpty());
        ZaltanexEventReport.send("level", Collections.singletonMap("n", "29"));
        // Splitting at most three ways gives method, URI and body, keeping any spaces inside the
        // JSON body.
        String[] request = server.requests.poll(5, TimeUnit.SECONDS).split(" ", 3);
        assertTrue(request[1].startsWith("http://analytics.game.example/events?device="));
        JSONArray events = new JSONArray(request[2]);
        assertEquals(30, events.length());
        assertEquals("29", events.getJSONObject(29).getJSONObject("data").getString("n"));
        // Rows are deleted only after the answer comes back, so the DAO is checked once
        // isUploading drops.
        await(() -> !ZaltanexEventReport.isUploading);
        assertTrue(ZaltanexEventReport.mDao.queryAll().isEmpty());
    }

    @Test
    public void anHourAfterTheLastEventUploadsAndFailuresKeepTheRowsUntilUploadFalse() throws Exception {
        server.replies.put("/events", "500 {}");
        // A time of 1 ms is far more than an hour ago, so the next send uploads both rows although
        // the batch is not full.
        ZaltanexEventReport.mDao.insert("{\"name\":\"old\",\"time\":1}");
        ZaltanexEventReport.send("level", Collections.<String, String>emptyMap());
        assertEquals(2, new JSONArray(server.requests.poll(5, TimeUnit.SECONDS).split(" ", 3)[2]).length());
        await(() -> !ZaltanexEventReport.isUploading);
        // The 500 answer leaves both rows stored.
        assertEquals(2, ZaltanexEventReport.mDao.queryAll().size());

        server.replies.put("/events", "200 {\"upload\":false}");
        ZaltanexEventReport.uploadAll();
        assertEquals(2, new JSONArray(server.requests.poll(5, TimeUnit.SECONDS).split(" ", 3)[2]).length());
        await(() -> !ZaltanexEventReport.isUploading);
        assertFalse(ZaltanexEventReport.isNeedUpload);
        // With isNeedUpload now false, this send neither reaches the server nor changes the row
        // count.
        ZaltanexEventReport.send("level", Collections.<String, String>emptyMap());
        assertEquals(2, ZaltanexEventReport.mDao.queryAll().size());
        // Without a timeout, poll returns null at once when nothing was sent.
        assertNull(server.requests.poll());
    }

    @Test
    public void moreThanTenThousandRowsAreDroppedAfterAFailedUpload() throws Exception {
        server.replies.put("/events", "500 {}");
        SQLiteDatabase db = ZaltanexEventReport.mDao.getWritableDatabase();
        db.beginTransaction();
        // Counting 0 to 10000 inclusive makes 10001 rows, one over the limit; a single transaction
        // keeps the inserts fast.
        for (int i = 0; i <= 10000; i++) {
            db.execSQL("INSERT INTO event (data) VALUES (?)", new Object[] { "{\"time\":" + i + "}" });
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        ZaltanexEventReport.uploadAll();
        // The answer is ignored; the poll only waits for the failed attempt.
        server.requests.poll(5, TimeUnit.SECONDS);
        await(() -> !ZaltanexEventReport.isUploading);
        assertTrue(ZaltanexEventReport.mDao.queryAll().isEmpty());
    }
}
