package com.syrorio.rt.util;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Plain in-memory list of server sessions, keyed by server key.
 */
public class AgrRemoteServerSessionList implements AgiRemoteServerSessionList
{
	private Hashtable m_sessions = new Hashtable();

	public void addServerSession(String serverKey, AgrServerSession session)
	{
		// A second session under the same key replaces the first, which is not closed. Hashtable
		// throws on a null key or session.
		m_sessions.put(serverKey, session);
	}

	public AgrServerSession getServerSession(String serverKey)
	{
		return (AgrServerSession) m_sessions.get(serverKey);
	}

	public void removeServerSession(String serverKey)
	{
		m_sessions.remove(serverKey);
	}

	public Enumeration getRemoteServerSessions()
	{
		return m_sessions.elements();
	}

	/** Closes every session of the list (which leave it). */
	public void close()
	{
		// Copied to an array first, because each session's close removes it from this list while
		// the loop runs.
		AgrServerSession[] sessions = (AgrServerSession[]) m_sessions.values().toArray(new AgrServerSession[0]);
		for (int i = 0; i < sessions.length; i++)
			sessions[i].close();
		// Removes whatever close left, such as a session kept under a key other than its own.
		m_sessions.clear();
	}
}
