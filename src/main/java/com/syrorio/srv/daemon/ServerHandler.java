package com.syrorio.srv.daemon;

import com.syrorio.shr.util.PropertyMonitoring;

/**
 * A server run by the daemon. It watches its property set, where its own properties are named
 * with its identifier in front (identifier.key).
 */
public interface ServerHandler extends PropertyMonitoring
{
	/** The identifier that prefixes this server's property names, e.g. http-server. */
	public String getIdentifier();
}
