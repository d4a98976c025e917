package com.syrorio.srv.jms;

/**
 * The resource adapter of the JMS server; only its debug level is set, as the server runs
 * no JMS connections of its own.
 */
public class AgJbrokerMQResourceAdapter {
	private static int g_debug = 0;

	/**
	 * Any int is stored as given. The level is 0 until this is called.
	 */
	public static void setJMSWrapperDebug(int level) {
		g_debug = level;
	}
}
