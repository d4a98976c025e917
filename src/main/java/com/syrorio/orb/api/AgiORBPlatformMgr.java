package com.syrorio.orb.api;

/**
 * The ORB platforms a process can run on, each named by its key.
 */
public interface AgiORBPlatformMgr
{
	public boolean isSupportedPlatform(String key);

	/**
	 * Throws for an unknown or null key rather than returning null.
	 */
	public AgiOrbPlatform getPlatform(String key) throws OrbNotSupportedException;
}
