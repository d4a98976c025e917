package com.syrorio.rt.ejb;

import com.syrorio.rt.jndi.AgInitCtx;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgrServerSession;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;

/**
 * Initial context that can open an RMI session to the named server before the normal lookup.
 */
public class AgInitClientCtx
	extends AgInitCtx
{
	public AgInitClientCtx()
	{
		this((Hashtable)null);
	}
	public AgInitClientCtx( Hashtable env )
	{
		super(env);
	}
	/**
	 * Retrieves the named object
	 * 
	 * If the name refers to a server and the username and password
	 * of the client are set in the environment, an RMI connection is established first.
	 *
	 */
	public Object lookup( Name name )	
		throws javax.naming.NamingException 
	{
		AgrServerSession	session = null;
		String				serverName;
		String				tmpName;
		int					idx;
		int					port = -1;
		int					rmiPort = -1;
		String				rmiName;
		Hashtable			env = this.getEnvironment();
		boolean				bConnect = true;

		// check to see if we have a context
		if (env.get(Context.SECURITY_PRINCIPAL) != null &&
		    env.get(Context.SECURITY_CREDENTIALS) != null &&
		    name.size() >= 4 &&
		    name.get(0).equalsIgnoreCase("sssw:")) 
		{

			// Only reached with principal and credentials set and an "sssw:" name of at least four
			// parts. Part 2 is server[:port], part 3 is RMI[:port]. A fifth part naming a
			// SilverStream server object skips connecting.
			if (name.size() >= 5) 
			{
				tmpName = (String)name.get(4);
				if (tmpName.equalsIgnoreCase("SilverStream-DispatcherServer") ||
				    tmpName.equalsIgnoreCase("SilverStream-Server"))
				{
					bConnect = false;
				}
			}

			if (bConnect)
			{
				// Splits "host:port", for example "myhost:8080" into "myhost" and 8080. Without a
				// colon, port stays -1. A non-numeric port throws NumberFormatException, not
				// NamingException.
				serverName = (String)name.get(2);
				idx = serverName.indexOf(":");
				if (idx != -1) {
					port = Integer.parseInt(serverName.substring(idx + 1));
					serverName = serverName.substring(0, idx);
				}
				session = AgRuntime.getEstablishedSession(serverName, port);

				if (session != null) {
					try {
						// Probes the cached session. On failure it is closed and rebuilt only when
						// com.syrorio.retryConnections is "true"; otherwise the lookup fails.
						session.getServerUUID();
					} catch (Exception e) {
						if ("true".equalsIgnoreCase((String)env.get("com.syrorio.retryConnections"))) {
							session.close();
							session = null;
						} else {
							throw new NamingException(e.getMessage());
						}
					}
				}
				if (session == null) {
					// For example, "rmi:1099" upper-cases to "RMI:1099" and gives 1099. With no
					// port given, a temporary session asks the server for its naming service port.
					rmiName = ((String)name.get(3)).toUpperCase();
					if (rmiName.startsWith("RMI")) {
						idx = rmiName.indexOf(":");
						if (idx != -1) {
							rmiPort = Integer.parseInt(rmiName.substring(idx + 1));
						}
					}
					try {
						if (rmiPort == -1) {
							AgrServerSession tmpSession = AgRuntime.connect(serverName, port);
							rmiPort = tmpSession.getServerNamingServicePort();
							tmpSession.close();
						}
						// The session is not used further here; lookup always ends in
						// super.lookup.
						session = AgRuntime.connectRMI(serverName, port, rmiPort, (String)env.get(Context.SECURITY_PRINCIPAL),
												       (String)env.get(Context.SECURITY_CREDENTIALS), env );
					} catch (Exception e) {
						e.printStackTrace();
						throw new NamingException(e.getMessage());
					}
				}
			}

		}
		return super.lookup(name);
	}
}
