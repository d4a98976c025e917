package com.syrorio.srv.dbutil;

/**
 * Process-wide settings for reading the tables and views of the served databases.
 */
public class PvDBMeta
{
	/**
	 * Both are off unless set. They are plain static fields shared by all threads without locking.
	 */
	private static boolean g_viewLenient = false;
	private static boolean g_showAllTables = false;

	/** Views whose columns cannot all be described are still listed. */
	public static void setViewLenient(boolean lenient)
	{
		g_viewLenient = lenient;
	}

	/** Tables are listed whether or not the user may select from them. */
	public static void setShowAllTables(boolean all)
	{
		g_showAllTables = all;
	}
}
