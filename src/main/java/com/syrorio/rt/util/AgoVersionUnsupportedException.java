package com.syrorio.rt.util;

/**
 * The other side does not support the protocol version asked for; it may name the version it
 * prefers.
 */
public class AgoVersionUnsupportedException extends AgoApiException
{
	private AgVersionNumber m_preferred;

	public AgoVersionUnsupportedException(String msg)
	{
		super(msg);
	}

	public void setPreferredVersionNumber(AgVersionNumber version)
	{
		m_preferred = version;
	}

	public AgVersionNumber getPreferredVersionNumber()
	{
		// Null until setPreferredVersionNumber is called, because the other side may name no
		// version.
		return m_preferred;
	}
}
