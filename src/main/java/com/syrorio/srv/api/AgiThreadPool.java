package com.syrorio.srv.api;

import java.util.concurrent.Executor;

/**
 * A pool of server threads running the tasks handed to execute.
 */
public interface AgiThreadPool extends Executor
{
	/** Sets the largest number of threads the pool runs at once. */
	public void setThreadCount(int count);
}
