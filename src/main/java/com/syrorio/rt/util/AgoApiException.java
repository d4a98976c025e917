package com.syrorio.rt.util;

/**
 * Base of the exceptions an API call of the runtime or the server reports to its caller.
 */
public class AgoApiException extends AgoException
{
	public AgoApiException(String msg)
	{
		super(msg);
	}

	public AgoApiException(Throwable parent, String msg)
	{
		super(parent, msg);
	}

	public AgoApiException(Throwable parent, AgoRsrcMgr rsrcMgr, int msgid, String arg1, String arg2)
	{
		super(parent, rsrcMgr, msgid, arg1, arg2);
	}
}
