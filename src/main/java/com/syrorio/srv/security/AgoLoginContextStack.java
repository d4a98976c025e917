/*
 * Keeps, for each thread, a stack of the login contexts it acts for: a push makes one current, a
 * pop restores the one before, and the top is the current identity.
 */
package com.syrorio.srv.security;

import com.syrorio.srv.api.AgiLoginContextStack;
import com.syrorio.srv.http.httpd;
import java.util.Vector;
import javax.security.auth.login.LoginContext;

/**
 * The server's login context stack: each thread has its own.
 */
public class AgoLoginContextStack implements AgiLoginContextStack
{
	/**
	 * Each thread gets its own Vector on first use, so threads never see one another's contexts.
	 */
	private final ThreadLocal m_stacks = new ThreadLocal() {
		protected Object initialValue() {
			return new Vector();
		}
	};
	private final httpd m_server;

	public AgoLoginContextStack(httpd server)
	{
		m_server = server;
	}

	private Vector stack()
	{
		return (Vector) m_stacks.get();
	}

	public void pushCurrentLoginContext(LoginContext lc)
	{
		stack().addElement(lc);
		if (m_server.getClientDebug() > 2)
			System.out.println(Thread.currentThread().getName() + ": acts for " + lc.getSubject());
	}

	public LoginContext getCurrentLoginContext()
	{
		Vector s = stack();
		// An empty stack yields null rather than throwing, in get and pop alike.
		return s.isEmpty() ? null : (LoginContext) s.lastElement();
	}

	public LoginContext popCurrentLoginContext()
	{
		Vector s = stack();
		return s.isEmpty() ? null : (LoginContext) s.remove(s.size() - 1);
	}

	/** Empties the current thread's stack. */
	public void clear()
	{
		stack().removeAllElements();
	}
}
