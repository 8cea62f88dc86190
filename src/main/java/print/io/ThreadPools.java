/*
 * Builds thread pools sized from the processor count. Each newExecutor call returns a new pool
 * whose idle threads, core ones included, end after one second.
 */
package print.io;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class ThreadPools {

	static {
		new ThreadPools();
	}

	public final static int CPU_COUNT = Runtime.getRuntime()
			.availableProcessors();
	/**
	 * With 4 processors, this gives 5 core threads and at most 9.
	 */
	public static int corePoolSize = CPU_COUNT + 1;
	public static int maxPoolSize = (CPU_COUNT << 1) + 1;

	public ThreadPools() {
		new ConstructorGuard((byte) 0);
	}

	public static ThreadPoolExecutor newExecutor() {
		ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize,
				maxPoolSize, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
		executor.allowCoreThreadTimeOut(true);
		return executor;
	}
}
