package com.syrorio.orb.api;

/**
 * The ORB platform asked for is not one the process can run on.
 */
public class OrbNotSupportedException extends Exception
{
	/**
	 * Carries only a message, which names the platform key asked for.
	 */
	public OrbNotSupportedException(String msg)
	{
		super(msg);
	}
}
