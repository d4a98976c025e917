package com.syrorio.rt.util;

import java.security.Principal;

/**
 * A principal that is just a user name; two with the same name are equal.
 */
public class SimplePrincipal implements Principal, java.io.Serializable
{
	private final String m_name;

	public SimplePrincipal(String name)
	{
		m_name = name;
	}

	public String getName()
	{
		return m_name;
	}

	public boolean equals(Object o)
	{
		return o instanceof SimplePrincipal && Misc.equals(m_name, ((SimplePrincipal) o).m_name);
	}

	public int hashCode()
	{
		// Equal names give equal hashes, as equals needs. A null name hashes to 0.
		return (m_name == null) ? 0 : m_name.hashCode();
	}

	public String toString()
	{
		// This is null for a principal made with a null name.
		return m_name;
	}
}
