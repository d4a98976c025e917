/*
 * Names the thirteen counter indices the session manager keeps for all sessions. Indices 0 to 6
 * are taken from AgoSessionStats, so a per-session counter and its server-wide total share one
 * index; the session and license counters follow from 7, and getDescriptor gives their names in
 * index order.
 */
package com.syrorio.srv.api;

/**
 * The counters kept by the session manager for all sessions. The client counters share their
 * indices with AgoSessionStats.
 */
public class AgoSessionsStats
{
	public static final int CLIENT_CONN = AgoSessionStats.CLIENT_CONN;
	public static final int CLIENT_REQUEST = AgoSessionStats.CLIENT_REQUEST;
	public static final int CLIENT_REPLY = AgoSessionStats.CLIENT_REPLY;
	public static final int CLIENT_LOGIN = AgoSessionStats.CLIENT_LOGIN;
	public static final int CLIENT_LOGIN_DENIED = AgoSessionStats.CLIENT_LOGIN_DENIED;
	public static final int CLIENT_LOGOUT = AgoSessionStats.CLIENT_LOGOUT;
	public static final int CLIENT_DISCONN = AgoSessionStats.CLIENT_DISCONN;
	/**
	 * Session counters start right after CLIENT_DISCONN (6); a new counter must take the next free
	 * index.
	 */
	public static final int SESS_CREATE = 7;
	public static final int SESS_DESTROY = 8;
	public static final int SESS_USED = 9;
	public static final int SESS_IDLE = 10;
	public static final int LIC_USED = 11;
	public static final int LIC_TOTAL = 12;

	/**
	 * Entry i names counter i, so the array must hold 13 names, one past LIC_TOTAL (12), in the
	 * same order as the indices.
	 */
	private static final String[] g_descriptor = {
		"Client connections", "Client requests", "Client replies",
		"Logins", "Logins denied", "Logouts", "Client disconnections",
		"Sessions created", "Sessions destroyed", "Sessions in use", "Sessions idle",
		"Licenses in use", "Licenses total"
	};

	/** The counter names in index order. */
	public static String[] getDescriptor()
	{
		return g_descriptor;
	}
}
