/*
 * Supplies the JAAS login configuration for the name AgLoginContext.CONFIG: one required
 * AgLoginModule entry, whose debug option follows the server's client debug level.
 */
package com.syrorio.srv.security;

import com.syrorio.srv.http.httpd;
import java.util.HashMap;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

/**
 * The login configuration the server installs: its login name SSSW logs in with AgLoginModule.
 */
public class AgLoginConfig extends Configuration
{
	private final AppConfigurationEntry[] m_entries;

	public AgLoginConfig(httpd server)
	{
		HashMap options = new HashMap();
		// JAAS options are strings; client debug 1 or more gives "true", which AgLoginModule turns
		// into its debug flag.
		options.put("debug", String.valueOf(server.getClientDebug() > 0));
		m_entries = new AppConfigurationEntry[] {
			new AppConfigurationEntry(AgLoginModule.class.getName(),
				AppConfigurationEntry.LoginModuleControlFlag.REQUIRED, options)
		};
	}

	public AppConfigurationEntry[] getAppConfigurationEntry(String name)
	{
		// Any other name gets null; the clone keeps a caller from altering the shared entries.
		return AgLoginContext.CONFIG.equals(name) ? (AppConfigurationEntry[]) m_entries.clone() : null;
	}
}
