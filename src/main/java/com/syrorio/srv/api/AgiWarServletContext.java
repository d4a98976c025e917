package com.syrorio.srv.api;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;

/**
 * The servlet context of a deployed web application.
 */
public interface AgiWarServletContext extends ServletContext
{
	/** True when the application's sessions are saved and can be restored after a failover. */
	public boolean isRecoverableApplication();

	/** The application session saved for this server session, restored, or null. */
	public HttpSession tryRestoreSession(AgiSession session);

	/** Drops the saved copy of an application session. */
	public void cleanupSavedSession(HttpSession session) throws Exception;
}
