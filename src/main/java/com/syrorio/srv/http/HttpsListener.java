/*
 * Runs a thread that accepts SSL connections on one port and hands each one to a connect thread.
 * Before that, it builds the SSL parameters from server certificates, cipher-suite properties and
 * CA certificates, all read through a database connection of the webmaster webbase. The
 * constructors set up the hardware crypto module once per process, then constructOne calls
 * initialize, which calls initRSA before initDSA and opens the server socket. run loops on
 * acceptNoHandshake until shutdown sets the finishing flag. verifyClientCert and checkCAValid use
 * the CA list loaded by initialize to map a client certificate to a login context, optionally
 * enrolling a new user in a certificate realm that is looked up once and cached.
 */
package com.syrorio.srv.http;

import com.phaos.SSL.SSLCertificate;
import com.phaos.SSL.SSLParams;
import com.phaos.SSL.SSLServerSocket;
import com.phaos.SSL.SSLSocket;
import com.phaos.cert.TrustedCAPolicy;
import com.phaos.cert.X500Name;
import com.phaos.cert.X509;
import com.phaos.utils.cryptoki.CkiSlotManager;
import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.shr.util.AgCipherSuitesSingleton;
import com.syrorio.shr.util.AgX509;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.dbutil.CertificateHelper;
import com.syrorio.srv.resources.AgDirectoryResource;
import com.syrorio.srv.resources.CertUsersResource;
import com.syrorio.srv.resources.SecurityRealmResource;
import com.syrorio.srv.security.AgLoginContext;
import com.syrorio.srv.security.UserHelper;
import com.syrorio.srv.sql.AgConnection;

import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

class HttpsListener extends AmbryThread
{
	/**
	 * SSL debug output is on when the system property sssw.dbg.ssl is set to any value; it is read
	 * once, when the class loads.
	 */
	static boolean debug = (System.getProperty("sssw.dbg.ssl") != null);
	
	/**
	 * Result codes of initialize; initBOTH is initRSA and initDSA together, and initNONE (0) makes
	 * constructOne fail.
	 */
	static final int initNONE = 0;
	static final int initRSA = 1;
	static final int initDSA = 2;
	static final int initBOTH = 3;
	
	/**
	 * Set by shutdown and polled by the accept loop in run before each accept.
	 */
	protected boolean m_isfinishing;
	protected String m_host;
	/**
	 * Host whose server certificates are read from the database; it can differ from m_host, the
	 * address the socket binds to.
	 */
	protected String m_certhost;
	protected int m_port;
	protected SSLServerSocket m_socket;
	protected httpd m_owner;
	protected String m_name;

	protected boolean m_bCertReq;
	/**
	 * Cached by getCertRealm; m_bInitCertRealm records that the lookup was tried, so a failed
	 * lookup leaves this null and is not repeated.
	 */
	protected CertUsersResource m_certRealm;
	protected boolean m_bInitCertRealm;
	/**
	 * CA certificates loaded by initialize; m_numCAs is their count and bounds the loops in
	 * initialize and checkCAValid.
	 */
	Vector m_caCerts;
	int m_numCAs;


	/**
	 * Accept timeout; run ignores the InterruptedIOException from a timed-out accept, so the loop
	 * goes back and rechecks m_isfinishing.
	 */
	static final int SERVER_SOCKET_TIMEOUT = 15 * 1000; // 15 seconds
	//-- PKCS#11 support
	static boolean m_ifInitPKCS11 = false;


	/**
	 * Binds to and reads certificates for the same host; the second constructor takes them
	 * separately.
	 */
	HttpsListener(httpd owner, String host, int port, boolean isRSA, boolean isDSA,
						String strPKCS11Vendor, int iPKCS11Slot, String strPKCS11Pin)
		throws Exception
	{
		super("Secure-Socket-Listener");
		// The flag is static, so cryptoki setup runs only for the first listener built in the
		// process, whatever vendor later listeners pass.
		if (m_ifInitPKCS11 == false)
		{
			initPKCS11(strPKCS11Vendor, iPKCS11Slot, strPKCS11Pin);
		}
		constructOne(owner, host, host, port, isRSA, isDSA);
	}

	HttpsListener(httpd owner, String host, String certhost, int port, boolean isRSA, boolean isDSA,
				String strPKCS11Vendor, int iPKCS11Slot, String strPKCS11Pin)
		throws Exception
	{
		super("Secure-Socket-Listener");
		if (m_ifInitPKCS11 == false)
		{
			initPKCS11(strPKCS11Vendor, iPKCS11Slot, strPKCS11Pin);
		}
		constructOne(owner, host, certhost, port, isRSA, isDSA);
	}

	/**
	 * Sets the flag before trying, so a failed setup is not retried by later listeners; a null
	 * vendor means no hardware module and nothing is called.
	 */
	private void initPKCS11(String strPKCS11Vendor, int iPKCS11Slot, String strPKCS11Pin)
	{
		m_ifInitPKCS11 = true;
		try
		{
			if (null != strPKCS11Vendor)
			{
				CkiSlotManager.initializeCryptoki(
												strPKCS11Vendor, iPKCS11Slot, strPKCS11Pin);
			}
		}
		catch(NoClassDefFoundError err)
		{
			// NoClassDefFoundError means the cryptoki classes are not on the classpath;
			// construction still goes on without the module.
			System.out.println("You have to purchase Hardware SSL accelerator module from SilverStream to support your accelerator.");
			return;
		}
		catch(Exception ex)
		{
			System.out.println("HttpsListener: failed initializing Cryptoki");
			System.out.println(ex.getMessage());
		}
	}

	/**
	 * Resets the per-listener state, then runs initialize. Any exception from it is rewrapped with
	 * message 33, and a zero result (a requested certificate missing) is reported as message 32
	 * naming the database.
	 */
	private void constructOne(httpd owner, String host, String certhost, int port, boolean isRSA, boolean isDSA) throws Exception
	{
		int initType;
		m_isfinishing = false;
		m_host = host;
		m_certhost = certhost;
		m_port = port;
		m_socket = null;
		m_owner = owner;
		m_name = null;

		markBusy("Initializing");
		AmbryWebbase webmaster = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
		try
		{
			initType = initialize(webmaster, isRSA, isDSA);
		}
		catch (Exception ex)
		{
			throw(
				new Exception(HttpdRsrc.getIC().buildMessage(33, ex.getMessage(), null)));
		}
		if (initType == 0)
			throw(
				new Exception(HttpdRsrc
					.getIC()
					.buildMessage(
						32,
						webmaster.getDBName(),
						null)));
	}

	/**
	 * Returns initRSA, initDSA or initBOTH after opening the socket, or initNONE when a requested
	 * certificate is absent. Once the connection is obtained, the finally block releases it on
	 * every path.
	 */
	private int initialize(AmbryWebbase webmaster, boolean isRSA, boolean isDSA) throws Exception
	{
		AgConnection dbconn = webmaster.getConnection();
		// A missing connection throws before the try, so there is nothing to release.
		if (dbconn == null)
			throw(
				new Exception(HttpdRsrc
					.getIC()
					.buildMessage(
						31,
						webmaster.getDBName(),
						null)));
    try
    {
		int initType = 0;
		SSLParams params = new SSLParams();
		SSLCertificate certRSA = null;
		SSLCertificate certDSA = null;

		// Reset here so each initialize starts with an empty CA list and a fresh realm lookup.
		m_numCAs = 0;
		m_caCerts = new Vector();
		m_bInitCertRealm = false;

		// Example: RSA and DSA give 3, RSA alone gives 1, and isRSA false gives 2 whatever isDSA
		// is.
		if (isRSA)
		{
			if (isDSA)
				initType = initBOTH;
			else
				initType = initRSA;
		}
		else
			initType = initDSA;

		// RSA is initialized before DSA.
		if (isRSA)
			certRSA = initRSA(dbconn, params, initType);
		// Order matters: initRSA sets the merged suite list for initBOTH, while initDSA sets
		// suites only for initDSA, so the list set by the RSA call is not overwritten.
		if (isDSA)
			certDSA = initDSA(dbconn, params, initType);

		// Certificates are checked only after both lookups, so a missing RSA certificate still
		// lets the DSA lookup run first.
		if (isRSA && (null == certRSA))
			return initNONE;
		if (isDSA && (null == certDSA))
			return initNONE;

		// CA certs for client certificate verification
		m_numCAs = CertificateHelper.getCACerts(dbconn, m_caCerts);

		// client certificates are requested when the request level is above zero
		m_bCertReq = ((m_owner.getCertReqLevel() > 0) ? true : false);

		// trust only the known CAs for client certificates
		if (m_bCertReq && (m_numCAs > 0))
		{
			byte[][] cliFPs = new byte[m_numCAs][];
			X500Name[] cliCAs = new X500Name[m_numCAs];
			TrustedCAPolicy pol = new TrustedCAPolicy();

			// Each index i fills the issuer name, the fingerprint and the trust-policy entry from
			// the same CA certificate, keeping the arrays parallel.
			for (int i = 0; i < m_numCAs; i++)
			{
				//get the CA
				X509 cli509 = (X509)m_caCerts.elementAt(i);
				cliCAs[i] = cli509.getIssuer();
				cliFPs[i] = cli509.getFingerprint();
				pol.addTrustedCA(cli509);				
			}

			//cliCAs is used to provide a "hint" as to which certificate to offer to
			//the client -- there is no particular order which we are dependent upon
			//so we will just go with the set of available CAs.
			params.setClientRootCAs(cliCAs);
			params.setRootCAFingerprints(cliFPs);
			params.setCertificateTrustPolicy(pol);
		}
		// the client cert is only requested on RSA connectors
		params.setRequestClientCert(m_bCertReq && isRSA);

		// 3 is initBOTH: both certificates go to the socket together; otherwise only the one that
		// was loaded is set.
		if (3 == initType)
			params.setServerCerts(certRSA, certDSA);
		else
		{
			if (initRSA == initType)
				params.setServerCert(certRSA);
			else if (initDSA == initType)
				params.setServerCert(certDSA);
		}
		// sslv3 and tlsv1 are both allowed by default
		boolean ssl3 = m_owner.getProperties().getBoolean(m_owner,
								"com.syrorio.srv.https.allow_ssl3", true);
		boolean tls1 = m_owner.getProperties().getBoolean(m_owner,
								"com.syrorio.srv.https.allow_tls1", true);
		params.setAllowSSL3(ssl3);
		// SSL2 is always off, whatever the properties say.
		params.setAllowSSL2(false);
		params.setAllowTLS1(tls1);
		params.setDebug(debug);
		// shorten the ssl handshake via SSL session resumption
		params.setResumableSessions(true);
		m_name = new StringBuffer().append("https://").append(m_owner.getHost()).append(":").append(m_port).toString();
		// A null m_host uses the constructor without an address; otherwise the name is resolved
		// with InetAddress.getByName first.
		if (m_host == null)
			m_socket = new SSLServerSocket(m_port, 128, params);
		else
			m_socket = new SSLServerSocket(m_port, 128, InetAddress.getByName(m_host), params);

		m_socket.setSoTimeout(SERVER_SOCKET_TIMEOUT);

		return initType;
    }
    finally
    {
        webmaster.releaseConnection(dbconn);
    }
	} // end method initialize

	/**
	 * Reads the RSA server certificate for m_certhost and, only if one is found, sets the server
	 * cipher suites. These come from rsa_suites alone, or for initBOTH from the union of
	 * rsa_suites and dsa_suites, with the defaults used when the result is empty. Each entry goes
	 * through Integer.decode, so "0x0005" and "5" both give 5, and a malformed entry throws out of
	 * initialize.
	 */
	private SSLCertificate initRSA(AgConnection dbconn, SSLParams params, int initType)
		throws Exception
	{
		SSLCertificate cert = CertificateHelper.getServerCert(dbconn, m_certhost);
		if (cert != null)
		{
			// configure the list of cipher suites; each configured value
			// is decoded into a short
			short[] desSuites = null;
			String[] sListRSA;
			sListRSA = m_owner.getProperties().getStringArray(
				m_owner, "com.syrorio.srv.https.rsa_suites", null);
			short[] desSuitesRSA = null;
			if (sListRSA != null)
			{
				desSuitesRSA = new short[sListRSA.length];
				for (int i = 0; i < sListRSA.length; i++)
				{
					// shortValue keeps only the low 16 bits, so 0x10005 becomes 5.
					desSuitesRSA[i] = (Integer.decode(sListRSA[i])).shortValue();
				}
			}
			// for dual RSA/DSA the DSA suites are merged in
			if (initBOTH == initType)
			{
				String[] sListDSA = null;
				sListDSA = m_owner.getProperties().getStringArray(
												m_owner, "com.syrorio.srv.https.dsa_suites", null);
				short[] desSuitesDSA = null;
				if (sListDSA != null)
				{
					desSuitesDSA = new short[sListDSA.length];
					for (int i = 0; i < sListDSA.length; i++)
					{
						desSuitesDSA[i] = (Integer.decode(sListDSA[i])).shortValue();
					}
				}
				// ok, so now we have two arrays! possibly both containing same values!!!
				// lets merge em.
				HashSet set = new HashSet();
				// The set drops duplicates, so RSA {0x05, 0x04} and DSA {0x04, 0x13} give three
				// suites; HashSet order is unspecified, so the array need not follow the
				// configured order.
				if (desSuitesRSA != null)
				{
					for(int i = 0; i < desSuitesRSA.length; i++)
					{
						set.add(new Short(desSuitesRSA[i]));
					}
				}
				if (desSuitesDSA != null)
				{
					for(int i = 0; i < desSuitesDSA.length; i++)
					{
						set.add(new Short(desSuitesDSA[i]));
					}
				}
				// ok, have we got anything?
				if (set.size() != 0)
				{
					desSuites = new short[set.size()];
					int i = 0;
					for(Iterator itr = set.iterator(); itr.hasNext(); )
					{
						desSuites[i++] = ((Short)(itr.next())).shortValue();
					}
				}
			} // end if
			else
			{
				// This is null when rsa_suites is unset, which selects the defaults below.
				desSuites = desSuitesRSA;
			}
			// fall back to the default cipher suites
			short[] cs;
			if ((null == desSuites) || (0 == desSuites.length))
			{
				cs = AgCipherSuitesSingleton.getDefaultCS();
			}
			else
			{
				cs = desSuites;
			}
			params.setServerCipherSuites(cs);
		}
		return cert;
	} // end method initRSA

	/**
	 * Loads the DSA certificate, but sets suites only when DSA is the sole type, because for
	 * initBOTH initRSA has already set the merged list. The certificate is returned either way.
	 */
	private SSLCertificate initDSA(AgConnection dbconn, SSLParams params, int initType)
			throws Exception
	{
		SSLCertificate cert = CertificateHelper.getServerCertDSA(dbconn, m_certhost);
		if (cert != null && (initDSA == initType))
		{
			// configure the list of DSA cipher suites
			String[] sList = null;
			sList = m_owner.getProperties().getStringArray(
												m_owner, "com.syrorio.srv.https.dsa_suites", null);
			short[] desSuites = null;
			if (sList != null)
			{
				desSuites = new short[sList.length];
				for (int i = 0; i < sList.length; i++)
				{
					desSuites[i] = (Integer.decode(sList[i])).shortValue();
				}
			}
			// fall back to the default cipher suites
			short[] cs;
			if ((null == desSuites) || (0 == desSuites.length))
			{
				cs = AgCipherSuitesSingleton.getDefaultCS();
			}
			else
			{
				cs = desSuites;
			}
			params.setServerCipherSuites(cs);
		}
		return cert;
	} // end initDSA

	/**
	 * Only sets the flag; the loop in run sees it after the current accept returns or times out,
	 * then closes the socket and calls listenerEnded.
	 */
	public void shutdown()
	{
		m_isfinishing = true;
	}

	public void run()
	{
		SSLSocket ns = null;

		// With no socket, or if the owner has not started listening, run returns at once and
		// listenerEnded is not called.
		if ((m_socket == null) || (!(m_owner.listenerStarted())))
			return;
		m_owner.serverStartMessage();
		StringBuffer msg = new StringBuffer().append("   ").append(m_name).append(" (");
		boolean bNeedsSeparator = false;
		if (m_owner.isHttpsPortRsaRtEnabled() && (m_port == m_owner.getHttpsPortRsaRt()))
		{
			msg.append(HttpdRsrc.getIC().getString(166));
			bNeedsSeparator = true;
        }
        if (m_owner.isHttpsPortRsaAdminEnabled() && (m_port == m_owner.getHttpsPortRsaAdmin()))
        {
            if (bNeedsSeparator)
            	msg.append(", ");
            msg.append(HttpdRsrc.getIC().getString(168));
            bNeedsSeparator = true;
        }
        if (m_owner.isHttpsPortDsaRtEnabled() && (m_port == m_owner.getHttpsPortDsaRt()))
        {
        	if (bNeedsSeparator)
        		msg.append(", ");
        	msg.append(HttpdRsrc.getIC().getString(169));
        	bNeedsSeparator = true;
        }
        if (m_owner.isHttpsPortDsaAdminEnabled() && (m_port == m_owner.getHttpsPortDsaAdmin()))
        {
            if (bNeedsSeparator)
            	msg.append(", ");
            msg.append(HttpdRsrc.getIC().getString(171));
        }
        msg.append(")");
        System.out.println(msg);
		while (!m_isfinishing)
		{
			try
			{
				markIdle("Awaiting SSL Connection");
				// Accepts without a handshake and passes the socket, with this listener, to a new
				// SSLConnectThread, so the loop returns to accept at once.
				ns = (SSLSocket) m_socket.acceptNoHandshake();
				new SSLConnectThread(ns, this).start();
			}
			catch (InterruptedIOException exi)
			{
				// no-op
			}
			catch (Exception e)
			{
				System.out.println("HttpsListener.run Exception in socket accept: " + e);
			}

			ns = null;
		}

		try
		{
			m_socket.close();
		}
		catch (Exception ex)
		{
			m_owner.errlog("[shutdown]: IOException while unblocking listener thread.");
		}

		m_owner.listenerEnded();
	}

	/**
	 * @return true if client CA is known, false otherwise
	 */
	public boolean verifyClientCert(SSLCertificate cert, AgLoginContext[] lc)
	{
		boolean bTrusted = false;
		// lc is an out parameter: slot 0 is cleared first and ends up holding the login context or
		// null, while the return value only says whether the CA is trusted.
		lc[0] = null;
		try
		{
			//if client certificate is from an unknown CA, return invalid cert
			bTrusted = (cert.rootCAvalid()) || (checkCAValid(cert));

			// Trusted means the SSL layer already judged the root CA valid, or checkCAValid
			// matched it against the database CAs.
			if (bTrusted)
			{
				// there must be a valid matching Principal Name

				// 1. Construct User's Name from Cert
				AgoPrincipalName qualName = null;
				// The user name is built from the bottom (end-entity) certificate of the chain.
				qualName = new AgoPrincipalName(UserHelper.makeCertName(new AgX509(cert.getBottomCert()), true), null, "CERT");
				// Stays null when the chain is missing or empty, and is then passed as null to the
				// user manager.
				byte[][] chainBytess = null;

				// 2. Construct User's chain list
				Vector chainVector = cert.getCertificateList();
				if (chainVector != null)
				{
					Object[] objs = chainVector.toArray();
					if (objs.length != 0)
					{
						chainBytess = new byte[objs.length][];
						for (int i = 0; i < objs.length; i++)
						{
							chainBytess[i] = (((X509) objs[i]).getEncoded());
						}
					}
				}

				// 3. Search for a User Realm - this will match and authenticate or not
				try
				{
					// Any exception here is ignored and treated as no matching user.
					lc[0] = m_owner.getUserManager().getLoginContext(qualName.getQualifiedNameString(), chainBytess);
				}
				catch (Exception ex)
				{
				}

				// At levels 2 and 3 an unknown holder is added to the certificate realm and the
				// lookup is repeated; at other levels lc[0] stays null while the method still
				// returns true.
				if (lc[0] == null)
				{
					// if we don't find a valid user and nothing goes wrong:
					int certLevel = m_owner.getCertReqLevel();
					CertUsersResource certRealm = getCertRealm();
					// Add new User to this realm IFF this realm exists
					// and IFF the level is 2 or 3 (new users allowed)
					if (certRealm != null && ((certLevel == 2) || (certLevel == 3)))
					{
						byte[] certBytes = cert.getBottomCert().getEncoded();
						certRealm.addNewUser(qualName, certBytes);
						lc[0] = m_owner.getUserManager().getLoginContext(qualName.getQualifiedNameString(), chainBytess);
					}
				} // end if valid user found or not

				// change login context
				if (lc[0] != null)
					m_owner.getLoginContextStack().pushCurrentLoginContext(lc[0]);
			}
			else
			{
				System.out.println("Client certificate CA not trusted");
			}
		}
		catch (Exception e) // Exception
		{
			// Any failure, including one from addNewUser, is only printed; the method returns
			// whatever bTrusted held when it was thrown.
			System.out.println("==> HTTPS verifyClientCert: " + e);
		} // end try
		return bTrusted;
	} // end method verifyClientCert

	  /**
	   * Walks three named levels of the webbase resource tree on the first call only; later calls
	   * return the cached realm, including null after a failed lookup.
	   */
	  private CertUsersResource getCertRealm()
	  {
	    if ( !m_bInitCertRealm )
	    {
	      try
	      {
	        AmbryWebbase webmaster = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
	        AgDirectoryResource dir = (AgDirectoryResource)webmaster.getRootResource();
	        dir = (AgDirectoryResource)dir.lookup("SilverStream");
	        SecurityRealmResource securityRealm = (SecurityRealmResource)dir.lookup("Security");
	        m_certRealm = (CertUsersResource)securityRealm.lookup("CertificateSecurity");
	      }
	      catch (Exception e)
	      {
	        System.out.println("HttpsListener, failed CertificateSecurity resource lookup: "+e);
	        m_certRealm = null;
	      }
	      m_bInitCertRealm = true;
	    }

	    return m_certRealm;
	  }




	//
	// check the root CA's signature against the known CA certificates
	//
	private boolean checkCAValid(SSLCertificate cert)
	{
		boolean valid = false;
		// Tries each loaded CA in turn as the issuer of the chain's root certificate and verifies
		// its signature; the first success returns true, and a verify exception counts as no
		// match.
		X509 caCert = cert.rootCA();

		try
		{
			// look for this CA
			for (int i = 0; i < m_numCAs; ++i)
			{
				caCert.setIssuerCertificate((X509) m_caCerts.elementAt(i));
				try
				{
					if (!caCert.verifyCertSignature())
						valid = false;
					else
					{
						valid = true; // found it, stop looking
						return valid;
					}
				}
				catch (Exception ex)
				{
					valid = false;
				}
			}
		}
		finally
		{
			// Clears the issuer on every exit, including the early return, so the root certificate
			// is not left pointing at a database CA.
			caCert.setIssuerCertificate(null);
		}
		return valid;
	}

	public boolean reqCert()
	{
		// True when the owner's request level was above zero at initialize.
		return m_bCertReq;
	}

	public boolean serverSocketNull()
	{
		return (m_socket == null);
	}

	public void handleConnection(SSLSocket sc, AgLoginContext lc, boolean bValidCert)
	{
		m_owner.handleConnection(sc, lc, bValidCert);
	}
	
	public void errlog(String msg)
	{
		m_owner.errlog(msg);
	}	

}
