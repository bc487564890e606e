/*
 * Drives AbTest against a local mock server under Robolectric. Requests from a fixed builder get
 * queued answers, and each listener callback becomes a string in a blocking queue that the test
 * polls with a timeout. Statistic records, switch preferences and the response cache are read back
 * to check side effects. The endpoint URL, the crypto key and the statistic list are static, so
 * they are reset around every test.
 */
package abtest;

import static com.welbelio.quizdom.trivia.quiz.StartTestBase.await;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import abtest.config.AbTestCrypto;
import abtest.config.AbTestUrls;
import com.cpcphone.abtestcenter.statics.SchedulerStaticsService;
import com.cs.statistic.StatisticsManager;
import com.cs.utils.net.request.THttpRequest;
import java.net.InetAddress;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import pay.helper.ArrayUtils;

@RunWith(RobolectricTestRunner.class)
public class AbTestTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final MockWebServer server = new MockWebServer();
    /**
     * Callbacks may arrive on another thread, so they go through a queue that poll can wait on.
     */
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();
    private final AbTest.Listener listener = new AbTest.Listener() {
        public void onResponse(String value) {
            answers.add("response " + value);
        }

        public void onException(THttpRequest request, int code) {
            answers.add("exception " + code);
        }

        public void onServerError(THttpRequest request, String value, int code) {
            answers.add("server error " + code);
        }
    };

    @Before
    public void startServer() throws Exception {
        // Port 0 picks a free loopback port, and the endpoint URL is pointed at its "/ab" path.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        AbTestUrls.protocol = server.url("/ab").toString();
        // records is a static list shared by all tests, so it is emptied to make every test's
        // counts start at zero.
        StatisticsManager.records.clear();
    }

    @After
    public void stopServer() throws Exception {
        // The key is static, so the encryption test's key is reset here to keep it out of later
        // tests.
        AbTestCrypto.key = "";
        server.shutdown();
    }

    private AbTest.Builder builder() {
        AbTest.Builder builder = new AbTest.Builder();
        builder.cid = 1;
        builder.cid2 = 2;
        builder.cversion = 3;
        builder.cdays = 1;
        builder.local = "US";
        builder.utmSource = "organic";
        // With sids 7 and 8 the query carries "sid=7%2C8" (comma escaped) and the statistic record
        // "7,8"; MAIN_PACKAGE appears as entrance=1.
        return builder.setSids(new int[] {7, 8}).setEntrance(AbTest.Builder.Source.MAIN_PACKAGE);
    }

    @Test
    public void anAnswerIsSavedAndServedFromTheCacheUntilItsSpanEnds() throws Exception {
        String body = "{\"status\":200,\"switch_alive\":2}";
        server.enqueue(new MockResponse().setBody(body));
        // Two answers are queued because the request after the cache expires must reach the server
        // again.
        server.enqueue(new MockResponse().setBody(body));
        AbTest test = builder().build(context);

        test.request(listener);
        assertEquals("response " + body, answers.poll(5, SECONDS));
        RecordedRequest recorded = server.takeRequest();
        assertTrue(recorded.getPath(), recorded.getPath().startsWith("/ab?gzip=0&sid=7%2C8&cid=1&cversion=3&local=US&utm_source=organic&entrance=1&cdays=1"));
        assertEquals("AbtestCenter-okhttp/1.0", recorded.getHeader("User-Agent"));
        assertTrue(StatisticsManager.records.contains("ab_response||7,8||" + body));
        // The response's switch_alive of 2 is stored under the key for sid 8.
        assertEquals(2, context.getSharedPreferences("abtestcenter_switch_config", 0).getInt("switch_alive_8", 0));
        // The cache is written asynchronously, so the test waits for it before the second request.
        await(() -> ArrayUtils.getCachedResponse(context, test.requestUrl) != null);

        test.request(listener);
        // This answer comes from the cache at once: poll without a timeout already finds it, and
        // the server still counts one request.
        assertEquals("response " + body, answers.poll());
        assertEquals(1, server.getRequestCount());

        // Rewriting the entry with a timestamp exactly CACHE_SPAN old makes it count as expired,
        // so the next request goes to the server.
        ArrayUtils.saveCachedResponse(context, test.requestUrl, body, System.currentTimeMillis() - ArrayUtils.CACHE_SPAN);
        test.request(listener);
        assertEquals("response " + body, answers.poll(5, SECONDS));
        assertEquals(2, server.getRequestCount());
    }

    @Test
    public void anEncryptedAnswerIsDecrypted() throws Exception {
        AbTestCrypto.key = "testkey1";
        Cipher cipher = Cipher.getInstance("DES");
        // The body is DES-encrypted under the same key and Base64-encoded, and the listener must
        // get the plain JSON back.
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(AbTestCrypto.key.getBytes())));
        String body = "{\"status\":200}";
        server.enqueue(new MockResponse().setBody(Base64.getEncoder().encodeToString(cipher.doFinal(body.getBytes("UTF-8")))));
        AbTest.Builder builder = builder();
        builder.encrypted = true;

        builder.build(context).request(listener);
        assertEquals("response " + body, answers.poll(5, SECONDS));
    }

    @Test
    public void serverErrorsAndFailuresReachTheListenerAndAreReported() throws Exception {
        // Four failures in order: a status of 500 inside the JSON, an unparseable body, an HTTP
        // 404, and finally no server at all, which reaches onException with -1.
        server.enqueue(new MockResponse().setBody("{\"status\":500}"));
        server.enqueue(new MockResponse().setBody("not json"));
        server.enqueue(new MockResponse().setResponseCode(404));
        AbTest test = builder().build(context);

        test.request(listener);
        assertEquals("server error 500", answers.poll(5, SECONDS));
        test.request(listener);
        // An unparseable body is reported as a server error with code -1.
        assertEquals("server error -1", answers.poll(5, SECONDS));
        test.request(listener);
        assertEquals("exception 404", answers.poll(5, SECONDS));
        server.shutdown();
        test.request(listener);
        assertEquals("exception -1", answers.poll(5, SECONDS));
        // Each of the four failures leaves one ab_error record.
        assertEquals(4, StatisticsManager.records.stream().filter(r -> r.startsWith("ab_error||")).count());
    }

    @Test
    public void aSwitchIsReportedNewFirstAndAgainOnlyAfterItsAliveHours() {
        SharedPreferences prefs = context.getSharedPreferences("abtestcenter_switch_config", 0);
        // An alive span of 2 is stored for sid 7 only; sid 9 has none and yields no record.
        prefs.edit().putInt("switch_alive_7", 2).commit();
        List<String> records = StatisticsManager.records;

        // The arrays are matched by index. Only sid 7 yields a record: its trailing flag is 1 on
        // this first report, and the report starts SchedulerStaticsService.
        AbTest.reportSwitches(context, 1, new int[] {7, 9}, new int[] {3, 3}, new int[] {4, 4});
        assertEquals(1, records.size());
        assertTrue(records.get(0).startsWith("ab_switch||1||7||3||4||1||"));
        Intent started = shadowOf(context).getNextStartedService();
        assertEquals(SchedulerStaticsService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records started services, so onHandleIntent is invoked by hand.
        Robolectric.buildIntentService(SchedulerStaticsService.class, started).create().get().onHandleIntent(started);

        AbTest.reportSwitches(context, 1, new int[] {7}, new int[] {3}, new int[] {4});
        // Reported again at once, the flag is 0 and no service is started.
        assertTrue(records.get(1).startsWith("ab_switch||1||7||3||4||0||"));
        assertNull(shadowOf(context).getNextStartedService());

        // Moving the last report time 2 × 3,600,000 ms (2 hours) back matches the alive span of 2,
        // so the flag returns to 1 and the service starts again.
        prefs.edit().putLong("last_time_7", System.currentTimeMillis() - 2 * 3600000L).commit();
        AbTest.reportSwitches(context, 1, new int[] {7}, new int[] {3}, new int[] {4});
        assertTrue(records.get(2).startsWith("ab_switch||1||7||3||4||1||"));
        assertTrue(shadowOf(context).getNextStartedService() != null);

        // Arrays of different lengths throw IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> AbTest.reportSwitches(context, 1, new int[] {7}, new int[] {3, 4}, new int[] {4}));
    }
}
