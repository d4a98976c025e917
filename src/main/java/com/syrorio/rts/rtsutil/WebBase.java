package com.syrorio.rts.rtsutil;

import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoURLHelper;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

/**
 * A web base (database) of a host as the designer sees it, with its tables. A Table made for
 * it joins its list.
 */
public class WebBase
{
	private String m_name;
	private URL m_url;
	Vector m_tables = new Vector();

	public WebBase(Host host, String name) throws MalformedURLException
	{
		m_name = name;
		m_url = AgoURLHelper.buildUrlWithRelative(host.getURL(), name + "/");
	}

	public String getName()
	{
		return m_name;
	}

	/** The web base's folder URL, "protocol://host:port/name/". */
	public URL getURL()
	{
		return m_url;
	}

	/** The table of that name (case ignored). */
	public Table getTable(String name) throws AgoException
	{
		for (int i = 0; i < m_tables.size(); i++)
		{
			Table t = (Table) m_tables.elementAt(i);
			// The first match wins, with case ignored. If no table matches, AgoException is
			// thrown.
			if (t.getName().equalsIgnoreCase(name))
				return t;
		}
		throw new AgoException("The web base " + m_name + " has no table " + name + ".");
	}
}
