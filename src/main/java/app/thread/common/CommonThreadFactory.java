/*
 * ThreadFactory that wraps each task in a new CommonThread, which carries a numbered name and the
 * exception handler.
 */
package app.thread.common;

import java.util.concurrent.ThreadFactory;

/**
 * 通用的thread 构造
 */
public class CommonThreadFactory implements ThreadFactory {

    @Override
    public Thread newThread(Runnable r) {
        return new CommonThread(r);
    }
}
