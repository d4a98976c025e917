package com.syrorio.srv.ambry;

import com.syrorio.srv.api.AgiLoginContextStack;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.security.AgoLoginContextStack;
import javax.security.auth.login.LoginContext;

/**
 * A server thread. It carries the session it works for and a status (busy or idle, and on what)
 * for the watcher. Threads of other kinds get a current session through setCurrentSession.
 */
public class AmbryThread extends Thread
{
	private static AgiLoginContextStack g_lcStack = null;
	/**
	 * Holds the session for threads that are not AmbryThreads, one per thread, so plain threads
	 * never share a session.
	 */
	private static final ThreadLocal g_session = new ThreadLocal();

	private AgiSession m_session = null;
	private volatile String m_status = "New";
	/**
	 * 0 means idle. Volatile, so the watcher reads the status fields without a lock.
	 */
	private volatile long m_busySince = 0;
	private final long m_startTime = System.currentTimeMillis();

	public AmbryThread(String name)
	{
		super(name);
	}

	public AmbryThread(Runnable target, String name)
	{
		super(target, name);
	}

	/** The login context stack the server threads act under. */
	public static void setLoginContextStack(AgiLoginContextStack stack)
	{
		g_lcStack = stack;
	}

	/** The session the current thread works for, or null. */
	public static AgiSession getCurrentSession()
	{
		// An AmbryThread keeps the session in its own field and never uses the ThreadLocal.
		Thread t = Thread.currentThread();
		if (t instanceof AmbryThread)
			return ((AmbryThread) t).m_session;
		return (AgiSession) g_session.get();
	}

	public static void setCurrentSession(AgiSession session)
	{
		Thread t = Thread.currentThread();
		if (t instanceof AmbryThread)
			((AmbryThread) t).m_session = session;
		else
			g_session.set(session);
	}

	public static void resetCurrentSession()
	{
		setCurrentSession(null);
	}

	/**
	 * Binds the session to this thread; with actAsUser the session's login context becomes the
	 * thread's current one.
	 */
	public void setSession(AgiSession session, boolean actAsUser)
	{
		m_session = session;
		if (actAsUser && session != null && g_lcStack != null) {
			LoginContext lc = session.getLoginContext();
			// Pushed only when it is not already current, so setting the same session again does
			// not stack it twice.
			if (lc != null && lc != g_lcStack.getCurrentLoginContext())
				g_lcStack.pushCurrentLoginContext(lc);
		}
	}

	/** Unbinds the session and drops the login contexts the thread acted under. */
	public void resetSession()
	{
		m_session = null;
		// The contexts are cleared only for an AgoLoginContextStack; any other stack keeps them.
		if (g_lcStack instanceof AgoLoginContextStack)
			((AgoLoginContextStack) g_lcStack).clear();
	}

	public AgiSession getSession()
	{
		return m_session;
	}

	public void markBusy(String what)
	{
		m_busySince = System.currentTimeMillis();
		setStatus("Busy: " + what);
	}

	public void markIdle(String what)
	{
		m_busySince = 0;
		setStatus("Idle: " + what);
	}

	private void setStatus(String status)
	{
		m_status = status;
		// Every status change also goes to the thread log, which drops it until the log is
		// initialized.
		AmbryThreadLog.log(getName(), status);
	}

	public String getStatus()
	{
		return m_status;
	}

	public long getStartTimeMillis()
	{
		return m_startTime;
	}

	/** Milliseconds the thread has been busy, 0 when idle. */
	public long getBusyElapsedMillis()
	{
		long since = m_busySince;
		// For example, busy since 1000 with the time now 4500 gives 3500.
		return (since == 0) ? 0 : System.currentTimeMillis() - since;
	}
}
