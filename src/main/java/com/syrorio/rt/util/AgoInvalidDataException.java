package com.syrorio.rt.util;

/**
 * Data given to a data operation is not valid.
 */
public class AgoInvalidDataException extends AgoApiException
{
	public AgoInvalidDataException(String msg)
	{
		super(msg);
	}

	public AgoInvalidDataException(Throwable parent, AgoRsrcMgr rsrcMgr, int msgid, String arg1, String arg2)
	{
		super(parent, rsrcMgr, msgid, arg1, arg2);
	}
}
