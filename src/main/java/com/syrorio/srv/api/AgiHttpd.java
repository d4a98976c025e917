package com.syrorio.srv.api;

import com.syrorio.srv.daemon.ServerHandler;

/**
 * The HTTP server daemon as seen by the services it hosts.
 */
public interface AgiHttpd extends ServerHandler
{
	/** The session of this id, or null. */
	public AgiSession getSessionFromID(String sessionId);

	/**
	 * Writes msg to the error log.
	 */
	public void errlog(String msg);

	/**
	 * Logs the exception.
	 */
	public void log(Exception x);
}
