/*
 * The calls a server makes on a custom logger: set up once with the server, access, error and
 * trace entries, each with or without a session, each log switched on or off with its file name,
 * and shutdown.
 */
package com.syrorio.srv.api;

import com.syrorio.shr.http.AgiHttpServletRequest;
import com.syrorio.shr.http.AgiHttpServletResponse;

/**
 * A logger class of one's own, named by the com.syrorio.srv.logger property.
 */
public interface AgiLogger
{
	public void initialize(AgiServer server);

	public void log(AgiHttpServletRequest req, AgiHttpServletResponse res, int nbytes, long duration);

	public void log(String msg);

	public void errlog(AgiSession session, String msg);

	public void errlog(String msg);

	public void trace(AgiSession session, String msg);

	public void trace(String msg);

	public void shutdown();

	public void enableLogging(boolean on, String fileName);

	public void enableErrorLogging(boolean on, String fileName);

	public void enableTraceLogging(boolean on, String fileName);
}
