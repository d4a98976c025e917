package com.syrorio.srv.api;

/**
 * The counters kept for one session (indices into its AgoStatistics).
 */
public class AgoSessionStats
{
	public static final int CLIENT_CONN = 0;
	public static final int CLIENT_REQUEST = 1;
	public static final int CLIENT_REPLY = 2;
	public static final int CLIENT_LOGIN = 3;
	public static final int CLIENT_LOGIN_DENIED = 4;
	public static final int CLIENT_LOGOUT = 5;
	public static final int CLIENT_DISCONN = 6;

	/**
	 * Keep these names in the order of the indices above; getDescriptor()[i] names counter i.
	 */
	private static final String[] g_descriptor = {
		"Client connections", "Client requests", "Client replies",
		"Logins", "Logins denied", "Logouts", "Client disconnections"
	};

	/** The counter names in index order. */
	public static String[] getDescriptor()
	{
		return g_descriptor;
	}
}
