/*
 * Set as each CommonThread's uncaught-exception handler. Its constructor argument is not stored,
 * and the handler only reads the thread's name.
 */
package app.thread.common;

/**
 * 捕获异常，以防crash
 */
public class CommonThreadExceptionHandler implements Thread.UncaughtExceptionHandler {

    public CommonThreadExceptionHandler(CommonThread psThread) {

    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        thread.getName();
    }
}
