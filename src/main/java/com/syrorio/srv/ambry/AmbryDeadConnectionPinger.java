package com.syrorio.srv.ambry;

import java.util.Enumeration;

/**
 * Every interval it checks the idle pooled connections of all databases and drops the dead ones.
 */
public class AmbryDeadConnectionPinger implements Runnable
{
	/**
	 * Made on first request and shared from then on.
	 */
	private static AmbryDeadConnectionPinger g_pinger = null;

	private AmbryThread m_thread = null;
	private int m_interval = 0;

	private AmbryDeadConnectionPinger()
	{
	}

	public static synchronized AmbryDeadConnectionPinger getDeadConnectionPinger()
	{
		if (g_pinger == null)
			g_pinger = new AmbryDeadConnectionPinger();
		return g_pinger;
	}

	/** Seconds between checks; 0 or less stops the checks. */
	public synchronized void setInterval(int seconds)
	{
		m_interval = seconds;
		// The thread starts only once; later calls just wake it.
		if (seconds > 0 && m_thread == null) {
			m_thread = new AmbryThread(this, "Dead-Connection-Pinger");
			m_thread.setDaemon(true);
			m_thread.start();
		}
		// Wakes the thread so a new interval or a stop takes effect now. With a positive interval
		// this also brings a check at once.
		notifyAll();
	}

	public synchronized void shutdown()
	{
		m_interval = 0;
		notifyAll();
	}

	public void run()
	{
		while (true) {
			synchronized (this) {
				if (m_interval <= 0) {
					// Cleared so that a later setInterval starts a new thread.
					m_thread = null;
					return;
				}
				m_thread.markIdle("Waiting " + m_interval + "s");
				try {
					wait(m_interval * 1000L);
				} catch (InterruptedException e) {
					m_thread = null;
					return;
				}
				// Checked again after the wait, so a shutdown during the wait ends the thread
				// without a check.
				if (m_interval <= 0) {
					m_thread = null;
					return;
				}
				m_thread.markBusy("Pinging connections");
			}
			// The pinging runs outside the lock, so setInterval and shutdown do not wait for it.
			for (Enumeration e = AgWebbaseMgr.getWebbaseMgr().getDatabases(); e.hasMoreElements();)
				((AmbryWebbase) e.nextElement()).pingConnections();
		}
	}
}
