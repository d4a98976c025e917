package com.syrorio.orb.api;

import java.util.Properties;

/**
 * Starts and stops the ORB of a platform. The properties com.syrorio.srv.hostName and
 * com.syrorio.srv.nameServicePort name where the naming service is (hosted by this ORB unless
 * com.syrorio.srv.checkNameService finds one already running there).
 */
public interface AgiOrbInit
{
	/** Starts the ORB; false when it cannot be started. */
	public boolean initialize(Properties props) throws OrbNotSupportedException;

	/**
	 * Starts the ORB with IIOP over SSL as well: the cipher suites, whether SSL 3 and TLS 1 are
	 * allowed, the server key (DER), its certificate chain and the trusted CA certificates.
	 */
	public boolean initialize(Properties props, int[] cipherSuites, boolean allowSSL3,
		boolean allowTLS1, byte[] privateKey, byte[][] certificates, byte[][] caCertificates)
		throws OrbNotSupportedException;

	/**
	 * Stops the ORB that either initialize method started.
	 */
	public void shutdown();
}
