package com.syrorio.srv.security;

import java.security.Principal;
import java.util.Iterator;
import javax.security.auth.Subject;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * A login of a user to the server, under the login configuration SSSW (see AgLoginConfig).
 */
public class AgLoginContext extends LoginContext
{
	public static final String CONFIG = "SSSW";

	/** The identity of a user the server acts for itself; it needs no login. */
	public AgLoginContext(String userName) throws LoginException
	{
		// The Subject already holds the parsed user, so when AgLoginModule gets no callback
		// handler it can take the user from there.
		super(CONFIG, subjectOf(UserHelper.parseUser(userName)));
	}

	/** A login of the user the Subject holds (see AgLoginModule). */
	public AgLoginContext(String name, Subject subject) throws LoginException
	{
		super(name, subject);
	}

	/** A login with the name and password the handler gives. */
	public AgLoginContext(String name, CallbackHandler handler) throws LoginException
	{
		super(name, handler);
	}

	private static Subject subjectOf(AgUser user)
	{
		Subject s = new Subject();
		s.getPrincipals().add(user);
		return s;
	}

	/** The user logged in, or null. */
	public AgUser getAgUser()
	{
		// Null when no Subject was given to the constructor and no login has succeeded yet.
		Subject s = getSubject();
		if (s == null)
			return null;
		// Only the first AgUser counts if the Subject holds several; principals of other kinds are
		// skipped.
		Iterator it = s.getPrincipals(AgUser.class).iterator();
		return it.hasNext() ? (AgUser) it.next() : null;
	}

	/** The user logged in, as the one principal that stands for the login. */
	public Principal getSinglePrincipal()
	{
		return getAgUser();
	}
}
