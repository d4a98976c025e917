/*
 * Signals a value that failed validation, from a plain message or from message msgid of rsrcMgr
 * filled with two arguments.
 */
package com.syrorio.rt.util;

/**
 * A value failed validation.
 */
public class AgoValidationException extends AgoApiException
{
	public AgoValidationException(String msg)
	{
		super(msg);
	}

	public AgoValidationException(Throwable parent, AgoRsrcMgr rsrcMgr, int msgid, String arg1, String arg2)
	{
		super(parent, rsrcMgr, msgid, arg1, arg2);
	}
}
