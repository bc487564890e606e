/*
 * Runs background tasks on one process-wide thread pool held by the enum singleton INSTANCE.
 */
package pay.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public enum TaskExecutor {
    INSTANCE;

    public BlockingQueue<Runnable> queue;
    public ThreadPoolExecutor executor;

    TaskExecutor() {
        queue = new LinkedBlockingQueue<>();
        // With an unbounded queue the pool never grows past its 3 core threads; extra tasks wait
        // in the queue.
        executor = new ThreadPoolExecutor(
                3, 5, 60L, TimeUnit.SECONDS, queue
        );
    }

    public void execute(Runnable r) {
        executor.execute(r);
    }
}
