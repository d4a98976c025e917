package com.syrorio.srv.cluster;

import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;

/** This class should be used whenever something is configured incorrectly on the server,
     *  but the configuration can be repaired via a management console.
     */
public class AgoConfigurationException extends AgoException
{

	// ==================================================================
	// Constructors
	// ==================================================================

	/**
	 * Creates new <code>AgoConfigurationException</code> with the specified reason.
	 */

	public AgoConfigurationException(String reason)
	{
		// Takes a plain message that is not resolved through a resource manager.
		super(reason);
	}

	/**
	 * Creates new <code>AgoConfigurationException</code> without detail message.
	 */

	public AgoConfigurationException()
	{
	}


	/**
	 * Constructs an <code>Exception</code> with the specified detail message.
	 */

	public AgoConfigurationException(java.lang.Throwable parent,
									 String message)
	{
		super(parent, message);
	}



	/**
	 * Takes only a message id, with no cause and no message arguments.
	 */
	public AgoConfigurationException(final AgoRsrcMgr rsrcMgr, final int msgid)
	{
		this(null, rsrcMgr, msgid, null, null);
	}


	public AgoConfigurationException(final Throwable e,
									 final AgoRsrcMgr rsrcMgr, final int msgid,
									 final String arg1, final String arg2)
	{
		// The message is built from the resource manager, using the id and two optional arguments.
		super(e, rsrcMgr, msgid, arg1, arg2);
	}




}
