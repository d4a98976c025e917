package com.syrorio.rt.util;

import java.io.Serializable;

/**
 * Version of the client/server protocol, "major.minor". Exchanged (by value) between a client
 * and the server or dispatcher, which refuse a version they do not support.
 */
public class AgVersionNumber implements Serializable, Comparable
{
	/** The protocol version of this runtime. */
	public static final AgVersionNumber CUR_VALUE = new AgVersionNumber(3, 0);

	/**
	 * Versions are exchanged by value through serialization, so these fields are part of what
	 * client and server must agree on.
	 */
	private int m_major;
	private int m_minor;

	public AgVersionNumber(int major, int minor)
	{
		m_major = major;
		m_minor = minor;
	}

	public int getMajor()
	{
		return m_major;
	}

	public int getMinor()
	{
		return m_minor;
	}

	/**
	 * Orders by major, then minor number.
	 */
	public int compareTo(Object o)
	{
		AgVersionNumber v = (AgVersionNumber) o;
		return (m_major != v.m_major) ? Integer.compare(m_major, v.m_major) : Integer.compare(m_minor, v.m_minor);
	}

	public boolean equals(Object o)
	{
		return (o instanceof AgVersionNumber) && compareTo(o) == 0;
	}

	public int hashCode()
	{
		// Equal versions give equal hashes: 3.0 gives 3000 and 2.15 gives 2015.
		return m_major * 1000 + m_minor;
	}

	public String toString()
	{
		return m_major + "." + m_minor;
	}
}
