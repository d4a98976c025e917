/*
 * Thrown by AgClusterMgr.connect when the cluster's cache manager group has no cache managers;
 * every constructor only passes its arguments on to AgoConfigurationException.
 */
package com.syrorio.srv.cluster;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * Cache manager cluster is mis-configured
 */

public class AgoCacheMgrConfigurationException
   extends com.syrorio.srv.cluster.AgoConfigurationException
{
	public AgoCacheMgrConfigurationException(String reason)
	{
		super(reason);
	}
	
	public AgoCacheMgrConfigurationException() { }
	
	public AgoCacheMgrConfigurationException(Throwable parent, String message)
	{
		super(parent, message);
	}
	
	/**
	 * Message-id form with no cause and no format arguments, delegating to the five-argument
	 * constructor.
	 */
	public AgoCacheMgrConfigurationException(AgoRsrcMgr rsrcMgr, int msgid)
	{
		this(null, rsrcMgr, msgid, null, null);
	}
	
	public AgoCacheMgrConfigurationException(Throwable e, AgoRsrcMgr rsrcMgr, int msgid, String arg1, String arg2)
	{
		super(e, rsrcMgr, msgid, arg1, arg2);
	}
}
