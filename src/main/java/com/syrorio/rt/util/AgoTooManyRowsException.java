package com.syrorio.rt.util;

/**
 * A query returned more rows than the caller allows; the rows read so far are kept. Unchecked:
 * not every row cursor throws it, and callers that care catch it.
 */
public class AgoTooManyRowsException extends AgoApplicationException
{
	/**
	 * As an AgoApplicationException, it is also caught by handlers of application failures.
	 */
	public AgoTooManyRowsException(String msg)
	{
		super(msg);
	}

	public AgoTooManyRowsException(Throwable parent, AgoRsrcMgr rsrcMgr, int msgid, String arg1, String arg2)
	{
		super(parent, rsrcMgr, msgid, arg1, arg2);
	}
}
