package com.syrorio.rt.util;

/**
 * The data was changed by someone else since it was read.
 */
public class AgoDataConcurrencyException extends AgoApiException
{
	public AgoDataConcurrencyException(String msg)
	{
		super(msg);
	}

	/**
	 * The message is message msgid of rsrcMgr, filled with arg1 and arg2; parent becomes the
	 * cause.
	 */
	public AgoDataConcurrencyException(Throwable parent, AgoRsrcMgr rsrcMgr, int msgid, String arg1, String arg2)
	{
		super(parent, rsrcMgr, msgid, arg1, arg2);
	}
}
