package com.syrorio.srv.ambry;

import java.io.PrintStream;
import java.util.Date;

/**
 * A ring of the latest state changes of the server threads; off until initialize.
 */
public class AmbryThreadLog
{
	private static String[] g_log = null;
	private static int g_next = 0;

	/** Keeps the last size entries. */
	public static synchronized void initialize(int size)
	{
		// size must be positive. A negative size throws here, and 0 makes log fail on the modulo.
		g_log = new String[size];
		g_next = 0;
	}

	static synchronized void log(String threadName, String state)
	{
		if (g_log == null)
			return;
		g_log[g_next] = new Date() + "\t" + threadName + "\t" + state;
		// Once the ring has wrapped, g_next points at the oldest entry. For example, size 3 after
		// 4 entries gives g_next 1.
		g_next = (g_next + 1) % g_log.length;
	}

	/** Prints the entries, oldest first. */
	public static synchronized void dumpLog(PrintStream ps)
	{
		ps.println("\nSilverStream Server Thread Log at " + new Date());
		if (g_log == null)
			return;
		for (int i = 0; i < g_log.length; i++) {
			// Starting at g_next prints the entries oldest first. Slots not yet filled are null
			// and are skipped.
			String s = g_log[(g_next + i) % g_log.length];
			if (s != null)
				ps.println(s);
		}
	}
}
