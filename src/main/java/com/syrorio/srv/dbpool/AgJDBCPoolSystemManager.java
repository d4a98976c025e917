package com.syrorio.srv.dbpool;

import com.syrorio.srv.rm.FactoryManagerException;

/**
 * Starts and stops the JDBC connection pools of configured data sources. The server
 * configures none: its databases have their own connection pools (srv.ambry).
 */
public class AgJDBCPoolSystemManager {
	private static final AgJDBCPoolSystemManager g_mgr = new AgJDBCPoolSystemManager();

	public static AgJDBCPoolSystemManager getJDBCPoolSystemManager() {
		return g_mgr;
	}

	/**
	 * Does nothing and never throws, as there are no pools to start.
	 */
	public void startAllFactories() throws FactoryManagerException {
	}

	/**
	 * Does nothing, whether or not startAllFactories was called.
	 */
	public void shutDownAll() {
	}
}
