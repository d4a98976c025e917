package com.syrorio.rt.util;

import java.util.Locale;

/**
 * Unchecked exception for errors of the application's own logic; its message is plain text or
 * built from a resource manager message id, like AgoException.
 */
public class AgoApplicationException extends RuntimeException implements AgiParentedException
{
	private transient AgoRsrcMgr m_rsrcMgr;
	private int m_msgid;
	private String m_arg1;
	private String m_arg2;

	public AgoApplicationException(String msg)
	{
		super(msg);
	}

	public AgoApplicationException(Throwable parent, String msg)
	{
		super(msg, parent);
	}

	public AgoApplicationException(Throwable parent, AgoRsrcMgr rsrcMgr, int msgid)
	{
		this(parent, rsrcMgr, msgid, null, null);
	}

	public AgoApplicationException(Throwable parent, AgoRsrcMgr rsrcMgr, int msgid, String arg1, String arg2)
	{
		super(AgoException.buildMessage(parent, rsrcMgr, msgid, arg1, arg2, null), parent);
		m_rsrcMgr = rsrcMgr;
		m_msgid = msgid;
		m_arg1 = arg1;
		m_arg2 = arg2;
	}

	public Throwable getExceptionParent()
	{
		return getCause();
	}

	public String getMessage(Locale locale)
	{
		if (m_rsrcMgr == null)
			return getMessage();
		return AgoException.buildMessage(getCause(), m_rsrcMgr, m_msgid, m_arg1, m_arg2, locale);
	}
}
