package com.syrorio.srv.ejbutil;

import com.syrorio.srv.api.AgiSessBeanRecoveryMgr;
import com.syrorio.srv.http.httpd;

/**
 * Recovers failed stateful session bean instances of the server's EJB containers; the
 * containers of this server keep no stateful instances to recover.
 */
public class AgoSessBeanRecoveryMgr implements AgiSessBeanRecoveryMgr {
	/**
	 * server is not kept; the manager holds no state.
	 */
	public AgoSessBeanRecoveryMgr(httpd server) {
	}
}
