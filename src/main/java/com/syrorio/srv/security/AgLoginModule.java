/*
 * Checks a login against the server's user table through the webmaster webbase, in JAAS's two
 * phases: login verifies and keeps the user, commit adds it to the Subject, abort drops it and
 * logout removes it. The debug option set by AgLoginConfig prints one line per attempt.
 */
package com.syrorio.srv.security;

import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.sql.AgConnection;
import java.sql.SQLException;
import java.util.Iterator;
import java.util.Map;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * Logs users of the server's own realm in against the table AgUser. Given a callback handler it
 * asks for name and password; without one, the Subject must already hold an AgUser that the
 * table still knows (a session restored from its saved Subject).
 */
public class AgLoginModule implements LoginModule
{
	private Subject m_subject;
	private CallbackHandler m_handler;
	private boolean m_debug;
	/**
	 * Set only by a successful login; commit and logout act on the Subject only while it is
	 * non-null.
	 */
	private AgUser m_user;

	public void initialize(Subject subject, CallbackHandler handler, Map sharedState, Map options)
	{
		m_subject = subject;
		m_handler = handler;
		m_debug = "true".equals(options.get("debug"));
	}

	public boolean login() throws LoginException
	{
		AgUser user;
		char[] password = null;
		// With no handler only the existence of the Subject's first AgUser is checked; no password
		// is asked for.
		if (m_handler == null) {
			Iterator it = m_subject.getPrincipals(AgUser.class).iterator();
			if (!it.hasNext())
				throw new LoginException("No user to log in");
			user = (AgUser) it.next();
		} else {
			NameCallback nc = new NameCallback("user: ");
			PasswordCallback pc = new PasswordCallback("password: ", false);
			try {
				m_handler.handle(new Callback[] { nc, pc });
			} catch (Exception e) {
				throw new LoginException("Cannot get the user's credentials: " + e);
			}
			if (nc.getName() == null)
				throw new FailedLoginException("No user name");
			// The name may carry realm and authority: "LDAP:dir\bob" gives realm LDAP, authority
			// dir and name bob, while "bob" takes the server defaults.
			user = UserHelper.parseUser(nc.getName());
			password = pc.getPassword();
			// getPassword returned a copy, so clearing the callback leaves the password that is
			// checked below.
			pc.clearPassword();
		}
		AmbryWebbase wm = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
		if (wm == null)
			throw new AgSysLoginException("The user store is not available");
		AgConnection conn = null;
		boolean ok;
		try {
			conn = wm.getConnection();
			ok = (m_handler == null) ? UserHelper.exists(conn, user)
				: UserHelper.checkPassword(conn, user, password);
		} catch (SQLException e) {
			// Database trouble becomes AgSysLoginException, kept apart from a refusal, which is a
			// FailedLoginException.
			throw new AgSysLoginException("Cannot read the users: " + e.getMessage());
		} finally {
			wm.releaseConnection(conn);
		}
		if (m_debug)
			System.out.println("AgLoginModule: login of " + user + (ok ? " accepted" : " refused"));
		if (!ok)
			throw new FailedLoginException("Login refused for " + user.getQualifiedNameString());
		m_user = user;
		return true;
	}

	public boolean commit()
	{
		// Login failed or was never called, so this module adds nothing to the Subject.
		if (m_user == null)
			return false;
		m_subject.getPrincipals().add(m_user);
		return true;
	}

	public boolean abort()
	{
		m_user = null;
		return true;
	}

	public boolean logout()
	{
		if (m_user != null)
			m_subject.getPrincipals().remove(m_user);
		m_user = null;
		return true;
	}
}
