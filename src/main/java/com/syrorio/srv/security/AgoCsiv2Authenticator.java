package com.syrorio.srv.security;

import com.syrorio.jbroker.api.security.CSIv2.Authenticator;
import com.syrorio.jbroker.api.security.CSIv2.SecurityCurrent;
import com.syrorio.srv.resources.AgUserManager;

/**
 * Authenticates the callers of the server's remote objects through the server's user manager.
 */
public class AgoCsiv2Authenticator implements Authenticator
{
	private final AgUserManager m_userManager;
	private final SecurityCurrent m_securityCurrent;

	/**
	 * Both values are kept as given; null is not rejected here.
	 */
	public AgoCsiv2Authenticator(AgUserManager userManager, SecurityCurrent securityCurrent)
	{
		m_userManager = userManager;
		m_securityCurrent = securityCurrent;
	}
}
