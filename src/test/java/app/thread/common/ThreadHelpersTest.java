/*
 * Checks that each threading helper runs its task on the thread it promises. The background
 * handler uses a named thread, the common factory makes numbered threads that swallow task
 * exceptions, TaskRunner takes a settable thread name, and the main-thread post runs on the main
 * looper. Every task runs asynchronously, so the test waits through a latch, a poll or an idle of
 * the main looper before asserting.
 */
package app.thread.common;

import static com.welbelio.quizdom.trivia.quiz.StartTestBase.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import async.AsyncUtils;
import async.TaskRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThreadHelpersTest {

    @Test
    public void eachHelperRunsItsTaskOnItsThread() throws Exception {
        AtomicReference<String> handlerThread = new AtomicReference<>();
        CountDownLatch handled = new CountDownLatch(1);
        BackgroundHandler.handler.post(() -> {
            handlerThread.set(Thread.currentThread().getName());
            handled.countDown();
        });
        // The wait is bounded, so a task that never runs fails the test instead of hanging it.
        assertTrue(handled.await(5, TimeUnit.SECONDS));
        assertEquals("freegame-handler", handlerThread.get());

        // A common thread is numbered and swallows what its task throws.
        AtomicReference<Throwable> escaped = new AtomicReference<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception that escaped the thread would reach this handler. A null escaped value
        // therefore proves the factory's thread caught the exception itself. The old handler is
        // restored in finally so other tests keep it.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> escaped.set(e));
        try {
            Thread thread = new CommonThreadFactory().newThread(() -> {
                throw new IllegalStateException("task failed");
            });
            assertTrue(thread.getName().matches("commonThread-\\d+"));
            thread.start();
            // Joining before the check means the task has already thrown by the time escaped is
            // read.
            thread.join(5000);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertNull(escaped.get());

        AtomicReference<String> runnerThread = new AtomicReference<>();
        TaskRunner runner = new TaskRunner(() -> runnerThread.set(Thread.currentThread().getName()));
        // The name must be set before start, since the thread takes its name when it starts.
        runner.threadName = "task-thread";
        runner.start();
        await(() -> runnerThread.get() != null);
        assertEquals("task-thread", runnerThread.get());

        AtomicReference<Thread> mainThread = new AtomicReference<>();
        AsyncUtils.postToMainThread(() -> mainThread.set(Thread.currentThread()));
        // The main looper is paused under Robolectric, so the posted runnable runs only when it is
        // idled here.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Looper.getMainLooper().getThread(), mainThread.get());
    }
}
