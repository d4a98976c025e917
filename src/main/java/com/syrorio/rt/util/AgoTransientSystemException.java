package com.syrorio.rt.util;

/**
 * A system failure that may go away when the call is tried again later.
 */
public class AgoTransientSystemException extends AgoSystemException
{
	public AgoTransientSystemException(String msg)
	{
		super(msg);
	}

	public AgoTransientSystemException(Throwable parent, String msg)
	{
		super(parent, msg);
	}

	/**
	 * For messages without arguments; both go to the base as null. Callers may catch this type to
	 * retry.
	 */
	public AgoTransientSystemException(Throwable parent, AgoRsrcMgr rsrcMgr, int msgid)
	{
		super(parent, rsrcMgr, msgid, null, null);
	}

	public AgoTransientSystemException(Throwable parent, AgoRsrcMgr rsrcMgr, int msgid, String arg1, String arg2)
	{
		super(parent, rsrcMgr, msgid, arg1, arg2);
	}
}
