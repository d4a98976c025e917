package com.syrorio.rt.util;

/**
 * The user may not do what was asked (not logged in, refused, declined).
 */
public class AgoSecurityException extends AgoApiException
{
	public AgoSecurityException(String msg)
	{
		super(msg);
	}

	public AgoSecurityException(Throwable parent, String msg)
	{
		super(parent, msg);
	}

	/**
	 * For messages with no arguments; both message arguments go to the base class as null.
	 */
	public AgoSecurityException(Throwable parent, AgoRsrcMgr rsrcMgr, int msgid)
	{
		super(parent, rsrcMgr, msgid, null, null);
	}

	public AgoSecurityException(Throwable parent, AgoRsrcMgr rsrcMgr, int msgid, String arg1, String arg2)
	{
		super(parent, rsrcMgr, msgid, arg1, arg2);
	}
}
