package com.syrorio.srv.api;

/**
 * The counters kept for a server cluster.
 */
public class AgoClusterStats
{
	/**
	 * Index of the server count; the same place in g_descriptor holds its name.
	 */
	public static final int SERVERS_TOTAL = 0;

	private static final String[] g_descriptor = { "Servers" };

	/** The counter names in index order. */
	public static String[] getDescriptor()
	{
		return g_descriptor;
	}
}
