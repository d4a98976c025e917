package com.syrorio.orb.api;

import java.util.Properties;
import javax.rmi.CORBA.PortableRemoteObjectDelegate;

/**
 * An ORB platform: the ORB properties it starts with, how it starts, and what it offers.
 */
public interface AgiOrbPlatform
{
	/** How the ORB of the platform is started and stopped. */
	public AgiOrbInit getOrbInit();

	/** A copy of the platform's ORB properties, for the caller to add to. */
	public Properties getProps();

	/** Exports and unexports remote objects on this platform. */
	public PortableRemoteObjectDelegate getOrbPortableRemoteObject();

	/**
	 * Facts about the platform, such as its remote call protocol.
	 */
	public AgiOrbQuery getOrbQuery();
}
