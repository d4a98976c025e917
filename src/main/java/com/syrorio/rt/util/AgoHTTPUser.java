package com.syrorio.rt.util;

import java.util.Enumeration;
import java.util.Vector;

/**
 * The user a client runs as on an HTTP server, as the server's session knows him (see
 * AgrServerSessionHTTP, request getUser). His name and groups are asked for when first needed;
 * when that cannot be done (no session, server error) he is "Anonymous", without groups.
 */
public class AgoHTTPUser implements AgiUser
{
	private static final String ANONYMOUS = "Anonymous";

	private String m_database;
	private AgrServerSessionHTTP m_session;
	private String m_name;
	private Vector m_groups;

	/**
	 * The user of the session of the last server connected to (AgRuntime.connect), for a
	 * database of it (null: the server).
	 */
	public AgoHTTPUser(String database)
	{
		this(database, null);
	}

	AgoHTTPUser(String database, AgrServerSessionHTTP session)
	{
		m_database = database;
		m_session = session;
	}

	private synchronized void load()
	{
		// m_name is the loaded flag; once set, the server is not asked again, even after a
		// failure.
		if (m_name != null)
			return;
		// The runtime session is looked up at first use, not when the user is made.
		AgrServerSessionHTTP session = (m_session != null) ? m_session : AgRuntime.getHTTPSession();
		try
		{
			String[] lines = (session == null) ? new String[0] : session.getUserInfo(m_database);
			if (lines.length > 0)
			{
				m_groups = new Vector();
				for (int i = 1; i < lines.length; i++)
					m_groups.addElement(lines[i]);
				m_name = lines[0];
				return;
			}
		}
		catch (AgoApiException ex)
		{
			AGC.printStackTrace(ex);
		}
		// Reached with no session, no lines or an error; m_groups then stays null, so
		// enumerateGroups returns null.
		m_name = ANONYMOUS;
	}

	public String getName()
	{
		load();
		return m_name;
	}

	public Enumeration enumerateGroups()
	{
		load();
		return (m_groups == null) ? null : m_groups.elements();
	}

	public String toString()
	{
		return getName();
	}
}
