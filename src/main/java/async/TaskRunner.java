/*
 * Runs one Runnable off the calling thread. start() hands it to AsyncUtils.executor only when
 * useExecutor is true and both the executor and the runnable are non-null; otherwise it starts a
 * new Thread, named when threadName is non-empty.
 */
package async;

import android.text.TextUtils;

import java.util.concurrent.ExecutorService;

public class TaskRunner {
	/*
	 * 要运行的任务 Task to run.
	 */
	public Runnable runnable = null;

	/*
	 * 如果非空，新线程使用此名称 If non-empty, the new thread is given this name.
	 */
	public String threadName = null;

	/*
	 * 是否使用线程池 true - use the AsyncUtils executor if one is set, false - always
	 * create a new thread
	 */
	public boolean useExecutor = false;

	/**
	 * 设置要运行的任务
	 * 
	 */
	public TaskRunner(Runnable runnable) {
		this.runnable = runnable;
	}

	/**
	 * 运行当前任务 Run the task.
	 */
	public void start() {
		if (this.useExecutor) {
			ExecutorService executor = AsyncUtils.executor;
			if (executor != null && this.runnable != null) {
				executor.execute(this.runnable);
				return;
			}
		}
		// Reached when useExecutor is false, no executor is set, or runnable is null; a null
		// runnable gives a thread that does nothing.
		Thread thread = new Thread(this.runnable);
		if (!TextUtils.isEmpty(this.threadName))
			thread.setName(this.threadName);
		thread.start();
	}
}
