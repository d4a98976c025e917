/*
 * Marks a system failure that retrying will not cure, unlike AgoTransientSystemException;
 * AgoURLHelper throws it with an HTTP status set through the inherited setStatus.
 */
package com.syrorio.rt.util;

/**
 * A system failure that trying again will not cure.
 */
public class AgoUnrecoverableSystemException extends AgoSystemException
{
	public AgoUnrecoverableSystemException(String msg)
	{
		super(msg);
	}

	public AgoUnrecoverableSystemException(Throwable parent, String msg)
	{
		super(parent, msg);
	}

	/**
	 * Message msgid with no arguments: both fill-ins go up as null.
	 */
	public AgoUnrecoverableSystemException(Throwable parent, AgoRsrcMgr rsrcMgr, int msgid)
	{
		super(parent, rsrcMgr, msgid, null, null);
	}

	public AgoUnrecoverableSystemException(Throwable parent, AgoRsrcMgr rsrcMgr, int msgid, String arg1, String arg2)
	{
		super(parent, rsrcMgr, msgid, arg1, arg2);
	}
}
