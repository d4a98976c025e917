package com.syrorio.orb.util;

import com.syrorio.orb.api.AgiOrbInit;
import com.syrorio.orb.api.OrbNotSupportedException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Properties;

/**
 * Starts the process's ORB for a platform. The ORB listens on the naming port and serves the
 * naming service there, unless com.syrorio.srv.checkNameService is true and a naming service
 * already answers on that port, which is then used.
 */
class AgoOrbInit implements AgiOrbInit
{
	public boolean initialize(Properties props)
	{
		// Works on a copy so the caller's properties keep no ORB settings.
		Properties p = (Properties) props.clone();
		String host = p.getProperty("com.syrorio.srv.hostName", "localhost");
		String port = p.getProperty("com.syrorio.srv.nameServicePort",
			String.valueOf(AgoOrbSingleton.DEFAULT_NAMESERVICE_PORT));
		// Naming is hosted here unless checking is on and something answers on the port. An
		// unreachable host or unparsable port counts as silent.
		boolean hostNaming = !("true".equals(p.getProperty("com.syrorio.srv.checkNameService"))
			&& isListening(host, port));
		p.setProperty("org.omg.CORBA.ORBInitialHost", host);
		p.setProperty("org.omg.CORBA.ORBInitialPort", port);
		if (hostNaming) {
			// Only a hosting ORB listens on the naming port; otherwise it would clash with the
			// service already there.
			p.setProperty("com.sun.corba.ee.ORBServerHost", host);
			p.setProperty("com.sun.corba.ee.ORBServerPort", port);
		}
		try {
			AgoOrbSingleton orbS = AgoOrbSingleton.getOrbSingleton();
			orbS.initializeOrb(p);
			if (hostNaming)
				startNameService(orbS.getOrb());
			return true;
		} catch (Exception e) {
			// Any failure, a missing naming class included, is printed and turned into false.
			System.out.println("ORB start failed: " + e);
			return false;
		}
	}

	/**
	 * IIOP over SSL is not offered by this platform: the ORB starts with plain IIOP, and the
	 * server's certificate serves its HTTPS listener alone.
	 */
	public boolean initialize(Properties props, int[] cipherSuites, boolean allowSSL3,
		boolean allowTLS1, byte[] privateKey, byte[][] certificates, byte[][] caCertificates)
		throws OrbNotSupportedException
	{
		return initialize(props);
	}

	public void shutdown()
	{
		AgoOrbSingleton.getOrbSingleton().shutdown(false);
	}

	/** Serves the naming service (the ORB's transient one) on the ORB's port. */
	private static void startNameService(org.omg.CORBA.ORB orb) throws Exception
	{
		Class orbClass = Class.forName("com.sun.corba.ee.spi.orb.ORB");
		Class.forName("com.sun.corba.ee.impl.naming.cosnaming.TransientNameService")
			.getConstructor(new Class[] { orbClass }).newInstance(new Object[] { orb });
	}

	private static boolean isListening(String host, String port)
	{
		try {
			Socket s = new Socket();
			// Waits at most 2000 ms for the connection.
			s.connect(new InetSocketAddress(host, Integer.parseInt(port)), 2000);
			s.close();
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
