package com.syrorio.srv.ambry;

import java.io.PrintStream;

/**
 * The buffers of query results (see AmbryResult), for the debugging watcher.
 */
public class AmbryResultBuffer
{
	/**
	 * Prints only the settings: the buffer count, the row limit and the result timeout.
	 */
	public static void dumpAll(PrintStream ps)
	{
		ps.println("\nResult buffers: " + AmbryResult.getBufferCount() + ", max rows "
			+ AmbryWebbase.getResultMaxRows() + ", timeout " + AmbryWebbase.getResultTimeout());
	}
}
