/*
 * Keeps a lazily created Handler bound to the main looper and an optional shared ExecutorService
 * that TaskRunner checks when choosing between a pool and a new thread.
 */
package async;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;

/**
 * 在主线程或线程池中运行代码的工具类
 */
public class AsyncUtils {
	/**
	 * 在主线程中运行代码的Handler
	 */
	public static Handler mainHandler = null;
	/**
	 * 线程池，为空时TaskRunner会新建线程
	 */
	public static ExecutorService executor;

	/**
	 * 初始化主线程的Handler
	 */
	public static void initMainHandler() {
		if (mainHandler != null) {
			return;
		}
		// Bound to the main looper whatever thread calls this, so every runnable posted through it
		// runs on the UI thread.
		mainHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * 在主线程中运行传来的runnable
	 */
	public static void postToMainThread(final Runnable runnable) {
		if (mainHandler == null) {
			initMainHandler();
		}
		mainHandler.post(runnable);
	}
}
