package com.syrorio.rts.adminclient;

/**
 * The administration client; it knows whether it runs inside the server process.
 */
public class AgAdmin
{
	/**
	 * Stays false until setRunningInServer is called; nothing here sets it back.
	 */
	private static boolean g_inServer = false;

	/** Marks the process as the server's. */
	public static void setRunningInServer()
	{
		g_inServer = true;
	}
}
