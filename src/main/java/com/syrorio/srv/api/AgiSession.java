package com.syrorio.srv.api;

import com.syrorio.rt.util.AgiRemoteServerSessionList;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import java.security.Principal;
import java.util.Locale;
import javax.security.auth.login.LoginContext;
import javax.servlet.http.HttpSession;
import javax.transaction.Transaction;

/**
 * A server session as seen by the server's services: the HTTP session of a client, a session
 * made for EJB calls, or the server's own default session.
 */
public interface AgiSession extends HttpSession
{
	/** The session id (same as getId). */
	public String getID();

	/**
	 * Name of the session's user.
	 */
	public String getUserName();

	/**
	 * Whether a user is logged in on this session.
	 */
	public boolean isUserLoggedIn();

	/** Host name of the authenticated client, or null. */
	public String getHost();

	/** Free, Idle, Busy or Dying. */
	public String getState();

	/** Seconds since the session was last idle. */
	public int getIdleTime();

	/**
	 * Locale of the session's client.
	 */
	public Locale getLocale();

	/** The server API object bound to this session. */
	public AgiServer getAgiServer();

	/**
	 * The principal the session's user acts as.
	 */
	public Principal getPrincipal();

	/** The login context the session's user logged in with, or null. */
	public LoginContext getLoginContext();

	/** Sessions this session holds with other servers. */
	public AgiRemoteServerSessionList getRemoteSessionList();

	/** Logs the user in for this session. */
	public void loginUser(String userName, String password)
		throws AgoUnrecoverableSystemException, AgoSecurityException;

	/** Binds a transaction to the session, null to unbind. */
	public void setTransaction(Transaction trans) throws AgoUnrecoverableSystemException;
}
