/*
 * Sends CheckRequest and AgreeCountRequest objects through the helper's request client to the
 * local server, then checks the query they produce and the code their callback receives. The codes
 * seen are 0 for success, -12 for a timeout or no server, -13 for an error HTTP status and -14 for
 * an answer that cannot be read.
 */
package app.net.request;

import static com.welbelio.quizdom.trivia.quiz.StartTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.impl.GdprServerTest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.SocketPolicy;
import org.junit.Test;

public class AbsRequestTest extends GdprServerTest {

    final List<Integer> codes = new ArrayList<>();

    @Test
    public void aReportNeedsEveryFieldButSaidAndSendsSaidWhenSet() throws Exception {
        AgreeCountRequest incomplete = agreeCount();
        incomplete.scene = null;
        // A missing field is rejected synchronously by send, before any request is made.
        assertThrows(IllegalStateException.class, () -> incomplete.send(helper.createRequest(), (code, resp) -> { }));
        AgreeCountRequest request = agreeCount();
        request.said = "s1";
        reply(200, OK);
        request.send(helper.createRequest(), (code, resp) -> codes.add(code));
        HttpUrl url = request().getRequestUrl();
        // Each field maps to its own query parameter, and said appears because it was set.
        assertEquals("US/3/7/t1/0/2/s1", url.queryParameter("country") + "/" + url.queryParameter("vcode") + "/"
                + url.queryParameter("cid") + "/" + url.queryParameter("traceid") + "/" + url.queryParameter("agress")
                + "/" + url.queryParameter("scene") + "/" + url.queryParameter("said"));
        await(() -> codes.size() == 1);
        assertEquals(0, (int) codes.get(0));
    }

    @Test
    public void noAnswerInTimeOrNoServerGivesMinus12() throws Exception {
        // NO_RESPONSE accepts the request but never answers, so only the client timeout ends it.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        check().send(helper.createRequest(), (code, resp) -> codes.add(code));
        request();
        // The timeout runs on the main looper: there is nothing at 1,499 ms and -12 at 1,500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1499));
        assertEquals(List.of(), codes);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(List.of(-12), codes);
        server.shutdown();
        // With the server down, the connection fails and gives the same -12.
        check().send(helper.createRequest(), (code, resp) -> codes.add(code));
        await(() -> codes.size() == 2);
        assertEquals(-12, (int) codes.get(1));
    }

    @Test
    public void anErrorStatusGivesMinus13AndAnUnreadableAnswerMinus14() throws Exception {
        List<CheckResponse> answers = new ArrayList<>();
        // An HTTP 500 gives -13 even though its body is a readable answer.
        reply(500, "{\"status\":\"success\",\"message\":\"ok\",\"isProtect\":1}");
        check().send(helper.createRequest(), (code, resp) -> codes.add(code));
        await(() -> codes.size() == 1);
        // A 200 answer without isProtect counts as unreadable: -14 with a null response.
        reply(200, OK);
        check().send(helper.createRequest(), (code, resp) -> { codes.add(code); answers.add(resp); });
        await(() -> codes.size() == 2);
        assertEquals(List.of(-13, -14), codes);
        assertNull(answers.get(0));
    }

    /**
     * Fills every field a check needs; agreeCount adds the agreement and scene on top.
     */
    CheckRequest check() {
        CheckRequest request = new CheckRequest();
        request.country = "US";
        request.vcode = 3;
        request.cid = 7;
        request.traceId = "t1";
        return request;
    }

    AgreeCountRequest agreeCount() {
        AgreeCountRequest request = new AgreeCountRequest();
        request.country = "US";
        request.vcode = 3;
        request.cid = 7;
        request.traceId = "t1";
        request.agree = 0;
        request.scene = 2;
        return request;
    }
}
