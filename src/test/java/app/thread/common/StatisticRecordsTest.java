/*
 * Checks the column layout of two statistic records, protocol 103 for game events and 59 for the
 * SDK's static upload. Each record is a "||"-separated string that begins with its protocol id and
 * is appended to the shared StatisticsManager.records list by a sending thread. awaitColumns waits
 * for a record with the given prefix and then splits it under the list's lock.
 */
package app.thread.common;

import static com.welbelio.quizdom.trivia.quiz.StartTestBase.await;
import static com.welbelio.quizdom.trivia.quiz.StartTestBase.records;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.cs.statistic.StatisticsManager;
import com.welbelio.quizdom.trivia.quiz.R;
import com.welbelio.quizdom.trivia.quiz.unityevent.UnityEventHandler;
import com.zaltanex.gamesdk.GameSdkApi;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticRecordsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** The columns of the first record that starts with prefix, once its thread has sent it. */
    private static List<String> awaitColumns(String prefix) throws InterruptedException {
        await(() -> records(prefix) > 0);
        // Another thread appends to the list, so it is read while holding the list's lock.
        synchronized (StatisticsManager.records) {
            String record = StatisticsManager.records.stream().filter(r -> r.startsWith(prefix)).findFirst().get();
            // The -1 limit keeps trailing empty columns, so "a||b||" gives three columns and the
            // size checks count empty tail columns too.
            return Arrays.asList(record.split("\\|\\|", -1));
        }
    }

    @Test
    public void theGamesEventIsSentAsA103RecordWithItsColumnsInOrder() throws Exception {
        // Cleared so findFirst returns this test's record and not one left by an earlier test.
        StatisticsManager.records.clear();
        UnityEventHandler.getInstance().Upload103Bridge("cat", "act", "lab", "val", "ext");
        List<String> columns = awaitColumns("103||");

        assertEquals(25, columns.size());
        assertEquals(Arrays.asList(StatisticsManager.getUserId(app), "0"), columns.subList(2, 4));
        assertEquals(Arrays.asList(app.getPackageName(), app.getString(R.string.game_version_cs)), columns.subList(5, 7));
        // Columns 10 to 24 hold four empty columns, then the app name, category and action, a
        // fixed "1", label and value, three empty columns, the extra value and a final empty
        // column.
        assertEquals(Arrays.asList("", "", "", "", app.getString(R.string.app_name_cs), "cat", "act", "1", "lab", "val", "", "", "", "ext", ""),
                columns.subList(10, 25));
    }

    @Test
    public void upStaticSendsA59RecordWithItsColumnsInOrder() throws Exception {
        StatisticsManager.records.clear();
        // The context is set only around the call and cleared afterwards, so it does not leak into
        // other tests.
        GameSdkApi.sContext = app;
        GameSdkApi.upStatic();
        GameSdkApi.sContext = null;
        List<String> columns = awaitColumns("59||");

        assertEquals(21, columns.size());
        assertEquals(app.getString(R.string.zaltanex_59function_id), columns.get(3));
        assertEquals("", columns.get(4));
        assertEquals(Arrays.asList(app.getPackageName(), app.getString(R.string.game_version_cs)), columns.subList(7, 9));
        // The user id sits at column 15 in this protocol, unlike its place at column 2 in record
        // 103.
        assertEquals(Arrays.asList("", "", "", "0", StatisticsManager.getUserId(app), "", "", "2", "", ""), columns.subList(11, 21));
    }
}
