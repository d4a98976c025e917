package com.syrorio.srv.connector;

/**
 * Stops the connection pools of deployed connectors (J2EE resource adapters); the server
 * deploys none.
 */
public class AgConnectorPoolSystemManager {
	private static final AgConnectorPoolSystemManager g_mgr = new AgConnectorPoolSystemManager();

	public static AgConnectorPoolSystemManager getConnectorPoolSystemManager() {
		return g_mgr;
	}

	/**
	 * Does nothing, as no connector pools are created, so it may be called any number of times.
	 */
	public void shutDownAll() {
	}
}
