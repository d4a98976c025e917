/*
 * Each constructor passes its arguments unchanged to AgoException: a plain message, or a resource
 * manager and message number, optionally with a cause and two arguments.
 */
package com.syrorio.srv.daemon;

import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * A server could not be initialized.
 */
public class ServerHandlerInitException extends AgoException
{
	public ServerHandlerInitException(String msg)
	{
		super(msg);
	}

	public ServerHandlerInitException(AgoRsrcMgr rsrc, int msgid)
	{
		super(rsrc, msgid);
	}

	public ServerHandlerInitException(Throwable parent, AgoRsrcMgr rsrc, int msgid, String arg1, String arg2)
	{
		super(parent, rsrc, msgid, arg1, arg2);
	}
}
