package com.syrorio.rt.util;

import java.io.Serializable;

/**
 * The ports of one server of a cluster: its naming service port and its range of IIOP/SSL
 * ports. Sent to the cluster's cache manager.
 */
public class AgoServerPortInfo implements Serializable
{
	/**
	 * The fields travel by Java serialization, so renaming or retyping one changes the form a
	 * receiver must read.
	 */
	private String m_identifier;
	private int m_nameServicePort;
	private int m_minSSLPort;
	private int m_maxSSLPort;

	public AgoServerPortInfo(String identifier, int nameServicePort, int minSSLPort, int maxSSLPort)
	{
		m_identifier = identifier;
		m_nameServicePort = nameServicePort;
		m_minSSLPort = minSSLPort;
		m_maxSSLPort = maxSSLPort;
	}

	public String getIdentifier()
	{
		return m_identifier;
	}

	public int getNameServicePort()
	{
		return m_nameServicePort;
	}
}
