package com.syrorio.lb.srv.naming.sssw;

import com.syrorio.lb.srv.naming.corbaname.corbanameURLContextFactory;
import com.syrorio.orb.util.AgoOrbSingleton;

/**
 * For the tests: the "sssw" URL context; sssw://host[:port]/RMI[:nsport]/name is name in the
 * naming service at host:nsport (the default naming port when none is given).
 */
public class ssswURLContextFactory extends corbanameURLContextFactory
{
	protected corbanameURLContextFactory newHandler()
	{
		return new ssswURLContextFactory();
	}

	protected String toCorbaname(String url)
	{
		String rest = url.substring("sssw://".length());
		String host = rest.substring(0, rest.indexOf('/'));
		if (host.indexOf(':') >= 0)
			host = host.substring(0, host.indexOf(':'));
		rest = rest.substring(rest.indexOf('/') + 1);
		String rmi = rest.substring(0, rest.indexOf('/'));
		int port = (rmi.indexOf(':') < 0) ? -1 : Integer.parseInt(rmi.substring(rmi.indexOf(':') + 1));
		return AgoOrbSingleton.getOrbSingleton().getCorbanameUrl(host, port, rest.substring(rest.indexOf('/') + 1));
	}
}
