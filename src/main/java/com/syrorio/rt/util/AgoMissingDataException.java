package com.syrorio.rt.util;

/**
 * Data needed by a data operation is missing.
 */
public class AgoMissingDataException extends AgoApiException
{
	public AgoMissingDataException(String msg)
	{
		super(msg);
	}

	public AgoMissingDataException(Throwable parent, AgoRsrcMgr rsrcMgr, int msgid, String arg1, String arg2)
	{
		super(parent, rsrcMgr, msgid, arg1, arg2);
	}
}
