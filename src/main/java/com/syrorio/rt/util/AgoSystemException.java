package com.syrorio.rt.util;

/**
 * Base of the system failures (server, network, storage). It may carry the HTTP status of the
 * failed request, or -1 when there is none.
 */
public class AgoSystemException extends AgoApiException
{
	private int m_status = -1;

	public AgoSystemException(String msg)
	{
		super(msg);
	}

	public AgoSystemException(Throwable parent, String msg)
	{
		super(parent, msg);
	}

	public AgoSystemException(Throwable parent, AgoRsrcMgr rsrcMgr, int msgid, String arg1, String arg2)
	{
		super(parent, rsrcMgr, msgid, arg1, arg2);
	}

	/** Sets the HTTP status of the failed request. */
	public void setStatus(int status)
	{
		m_status = status;
	}

	/** The HTTP status of the failed request, or -1. */
	public int getStatus()
	{
		return m_status;
	}

	/**
	 * The HTTP status carried by ex or by the first AgoSystemException among its parents, or -1.
	 */
	public static int getStatus(Throwable ex)
	{
		for (Throwable t = ex; t != null; t = t.getCause())
		{
			// A status of -1 is passed over, so an outer exception without one lets an inner
			// status show.
			if (t instanceof AgoSystemException && ((AgoSystemException) t).m_status != -1)
				return ((AgoSystemException) t).m_status;
			// Stops on an exception that is its own cause, whose chain would otherwise never end.
			if (t.getCause() == t)
				break;
		}
		return -1;
	}
}
