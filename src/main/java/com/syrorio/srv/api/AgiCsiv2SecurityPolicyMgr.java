package com.syrorio.srv.api;

import java.util.Map;

/**
 * Keeps the CSIv2 security policies made for remote objects and the secure ports they use.
 */
public interface AgiCsiv2SecurityPolicyMgr
{
	/** The policy made earlier for an equal security info, or null. */
	public Object getSecurityPolicy(AgiCsiv2Info info);

	/**
	 * Keeps policy for info, so a later getSecurityPolicy with an equal info returns it.
	 */
	public void addSecurityPolicy(AgiCsiv2Info info, Object policy);

	/** The next free port of the secure IIOP port range. */
	public int getNextSecurePort();

	/** Maps the server's security realms to CSIv2 realms. */
	public Map getLocalToCsiv2RealmMap();
}
