package com.syrorio.orb.api;

/**
 * Tells about an ORB platform.
 */
public interface AgiOrbQuery
{
	/** The protocol remote methods are called with, e.g. RMI-IIOP. */
	public String getProtocolName();
}
