/*
 * Thread made by CommonThreadFactory that names itself commonThread-N from a shared counter and
 * counts how many such threads are running.
 */
package app.thread.common;

import app.text.StringUtils;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 通用的thread
 */
public class CommonThread extends Thread {

    public static final AtomicInteger threadCount = new AtomicInteger();
    public static final AtomicInteger activeCount = new AtomicInteger();

    public CommonThread(Runnable target) {
        // incrementAndGet starts at 1, so the first thread is named commonThread-1.
        super(target, StringUtils.concat("commonThread", "-").append(threadCount.incrementAndGet()).toString());
        setUncaughtExceptionHandler(new CommonThreadExceptionHandler(this));
    }

    @Override
    public void run() {
        // activeCount is decremented in finally, so the count drops even when the task throws.
        try {
            activeCount.incrementAndGet();

            super.run();

        } finally {
            activeCount.decrementAndGet();
        }
    }
}
