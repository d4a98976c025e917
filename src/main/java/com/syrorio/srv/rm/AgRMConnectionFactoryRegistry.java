package com.syrorio.srv.rm;

import com.syrorio.jts.api.XAResourceHandleMapper;

import javax.transaction.xa.XAResource;

/**
 * Names the XA resources of the server's resource managers for the transaction log and finds
 * them again in recovery. The server configures no XA connection factories, so no resource
 * has a lasting name and none is found again.
 */
public class AgRMConnectionFactoryRegistry implements XAResourceHandleMapper {
	/**
	 * One registry serves the whole server; getRMConnectionFactoryRegistry always returns this
	 * same instance.
	 */
	private static final AgRMConnectionFactoryRegistry g_registry = new AgRMConnectionFactoryRegistry();

	public static AgRMConnectionFactoryRegistry getRMConnectionFactoryRegistry() {
		return g_registry;
	}

	public String getHandle(XAResource res) {
		// Null for every resource, so the transaction log records no name that recovery could look
		// up.
		return null;
	}

	public XAResource getXAResource(String handle) {
		return null;
	}
}
