/*
 * Runs the tasks handed to it on a fixed-size executor whose threads are daemon AmbryThreads named
 * after the pool, name-1, name-2 and so on; tasks beyond the thread count wait in an unbounded
 * queue.
 */
package com.syrorio.srv.ambry;

import com.syrorio.srv.api.AgiThreadPool;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A pool of daemon server threads running the tasks handed to it, at most the thread count at
 * once; tasks wait their turn.
 */
public class AmbryThreadPool implements AgiThreadPool
{
	private final ThreadPoolExecutor m_executor;

	public AmbryThreadPool(final String name, int maxThreads)
	{
		int n = Math.max(1, maxThreads);
		// Core size equals max size and the queue has no bound, so the pool never holds more than
		// n threads; a count below 1 still gives one thread.
		m_executor = new ThreadPoolExecutor(n, n, 60, TimeUnit.SECONDS, new LinkedBlockingQueue(),
			new ThreadFactory() {
				private int m_count = 0;
				public synchronized Thread newThread(Runnable r) {
					AmbryThread t = new AmbryThread(r, name + "-" + (++m_count));
					t.setDaemon(true);
					return t;
				}
			});
		// Idle threads end after 60 seconds even below the core size, and new ones are made on
		// demand.
		m_executor.allowCoreThreadTimeOut(true);
	}

	public void execute(Runnable task)
	{
		m_executor.execute(task);
	}

	public synchronized void setThreadCount(int count)
	{
		int n = Math.max(1, count);
		// Growing raises the max first and shrinking lowers the core first, because the executor
		// rejects a core size above its max.
		if (n > m_executor.getMaximumPoolSize()) {
			m_executor.setMaximumPoolSize(n);
			m_executor.setCorePoolSize(n);
		} else {
			m_executor.setCorePoolSize(n);
			m_executor.setMaximumPoolSize(n);
		}
	}
}
