package com.syrorio.orb.util;

import com.syrorio.jbroker.ServicesInitializer;
import com.syrorio.jbroker.api.security.CSIv2.SecurityCurrent;
import com.syrorio.jbroker.api.security.CipherSuite;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import javax.rmi.PortableRemoteObject;
import javax.rmi.CORBA.Tie;
import org.omg.CORBA.LocalObject;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CORBA.PolicyError;
import org.omg.CORBA.ORBPackage.InvalidName;
import org.omg.CosTransactions.ADAPTS;
import org.omg.CosTransactions.OTSPolicy;
import org.omg.CosTransactions.OTS_POLICY_TYPE;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.Servant;

/**
 * The process's one ORB (org.omg.CORBA.ORB.init), with what the server and its clients do on it:
 * naming URLs, exporting objects through a POA, the security current and policies, and the
 * identity of the logged-in client.
 */
public class AgoOrbSingleton
{
	/** The port of the server's naming service when none is set. */
	public static final int DEFAULT_NAMESERVICE_PORT = 54890;

	/**
	 * Created with the class, so getOrbSingleton never returns null and needs no lock.
	 */
	private static final AgoOrbSingleton g_singleton = new AgoOrbSingleton();

	private ORB m_orb = null;
	private String m_host = "localhost";
	private int m_nsPort = DEFAULT_NAMESERVICE_PORT;
	private final Hashtable m_exported = new Hashtable();
	private Map m_localToCsiv2RealmMap = null;
	private String m_user = null;
	private String m_password = null;
	private boolean m_clientCert = false;

	private AgoOrbSingleton()
	{
	}

	public static AgoOrbSingleton getOrbSingleton()
	{
		return g_singleton;
	}

	/**
	 * Starts the ORB with these properties (the host and naming port are taken from
	 * com.syrorio.srv.hostName and com.syrorio.srv.nameServicePort); a started ORB stays.
	 */
	public synchronized void initializeOrb(Properties props)
	{
		// A started ORB is kept; the properties given to a later call are ignored.
		if (m_orb != null)
			return;
		// A copy, so the caller's properties (often the system properties) are not changed.
		Properties p = new Properties();
		p.putAll(props);
		if (p.getProperty("org.omg.CORBA.ORBClass") == null)
			p.setProperty("org.omg.CORBA.ORBClass", "com.sun.corba.ee.impl.orb.ORBImpl");
		// Registers ServicesInitializer as an ORB initializer. It must be set before ORB.init,
		// which runs the initializers.
		p.setProperty("org.omg.PortableInterceptor.ORBInitializerClass."
			+ ServicesInitializer.class.getName(), "");
		m_host = p.getProperty("com.syrorio.srv.hostName", m_host);
		// An unparsable port keeps the previous value.
		try {
			m_nsPort = Integer.parseInt(p.getProperty("com.syrorio.srv.nameServicePort",
				String.valueOf(m_nsPort)));
		} catch (NumberFormatException e) {
		}
		m_orb = ORB.init(new String[0], p);
	}

	/** The ORB, started with the system properties if nobody started it yet. */
	public synchronized ORB getOrb()
	{
		if (m_orb == null)
			initializeOrb(System.getProperties());
		return m_orb;
	}

	/** Stops the ORB; a later getOrb starts a new one. */
	public synchronized void shutdown(boolean wait)
	{
		if (m_orb == null)
			return;
		m_orb.shutdown(wait);
		m_orb.destroy();
		m_orb = null;
		// The exported POAs went down with the ORB. Clearing them keeps unexportObject from
		// touching them.
		m_exported.clear();
	}

	/** The naming URL of name in this process's naming service. */
	public String getCorbanameUrl(String name)
	{
		// Until the ORB starts, these are localhost and the default port.
		return getCorbanameUrl(m_host, m_nsPort, name);
	}

	/** The naming URL of name in the naming service at host:port (-1: the default port). */
	public String getCorbanameUrl(String host, int port, String name)
	{
		// Example: host "srv", port -1, name "Acct" gives corbaname:iiop:srv:54890#Acct. A null or
		// empty name gives no '#' part.
		String url = "corbaname:iiop:" + host + ":" + (port == -1 ? DEFAULT_NAMESERVICE_PORT : port);
		return (name == null || name.length() == 0) ? url : url + "#" + name;
	}

	/** The ORB's security current (initial reference SecurityCurrent), or null. */
	public SecurityCurrent getSecurityCurrent()
	{
		try {
			return (SecurityCurrent) getOrb().resolve_initial_references("SecurityCurrent");
		} catch (InvalidName e) {
			// The ORB has no SecurityCurrent reference.
			return null;
		}
	}

	public CipherSuite[] buildCipherSuites(int[] suites)
	{
		CipherSuite[] res = new CipherSuite[suites.length];
		for (int i = 0; i < suites.length; i++)
			res[i] = new CipherSuite(suites[i]);
		return res;
	}

	/** The policy making a POA's objects take part in the caller's transaction when it has one. */
	public Policy getOTSPolicy()
	{
		try {
			org.omg.CORBA.Any any = getOrb().create_any();
			any.insert_short(ADAPTS.value);
			return getOrb().create_policy(OTS_POLICY_TYPE.value, any);
		} catch (PolicyError e) {
			// The ORB rejects the OTS policy type, so a local policy of the same type and value
			// stands in.
			return new OTSPolicyImpl(ADAPTS.value);
		}
	}

	/**
	 * Exports the remote object impl through its tie (the class named impl's class + "POATie")
	 * in a POA of its own, sssw/name; returns its stub.
	 */
	public synchronized Object exportObjectViaPOA(Object impl, String name) throws Exception
	{
		// The tie class must exist under that name with a public no-argument constructor, and impl
		// must implement java.rmi.Remote.
		Tie tie = (Tie) Class.forName(impl.getClass().getName() + "POATie").newInstance();
		tie.setTarget((java.rmi.Remote) impl);
		POA root = (POA) getOrb().resolve_initial_references("RootPOA");
		// The identity hash keeps apart the POAs of different objects exported under one name. The
		// same impl under the same name again fails with AdapterAlreadyExists.
		POA poa = root.create_POA("sssw/" + name + "/" + System.identityHashCode(impl),
			root.the_POAManager(), new Policy[] {
				root.create_id_assignment_policy(IdAssignmentPolicyValue.SYSTEM_ID),
				root.create_lifespan_policy(LifespanPolicyValue.TRANSIENT) });
		// This is the root POA's manager, so activating it also activates the root POA.
		poa.the_POAManager().activate();
		byte[] oid = poa.activate_object((Servant) tie);
		org.omg.CORBA.Object ref = poa.id_to_reference(oid);
		m_exported.put(impl, poa);
		// Only the interfaces the class itself declares are looked at. With no Remote among them,
		// the plain reference is returned.
		Class[] ifs = impl.getClass().getInterfaces();
		for (int i = 0; i < ifs.length; i++) {
			if (java.rmi.Remote.class.isAssignableFrom(ifs[i]))
				return PortableRemoteObject.narrow(ref, ifs[i]);
		}
		return ref;
	}

	/** Withdraws an object exported through exportObjectViaPOA; false when it was not. */
	public synchronized boolean unexportObject(Object impl)
	{
		POA poa = (POA) m_exported.remove(impl);
		if (poa == null)
			return false;
		// Neither etherealizes nor waits for calls in progress.
		poa.destroy(false, false);
		return true;
	}

	/** Maps the client's security realms to CSIv2 realms. */
	public void setLocalToCsiv2RealmMap(Map map)
	{
		m_localToCsiv2RealmMap = map;
	}

	/** The identity the client presents on its calls from now on. */
	public synchronized void userLoggedIn(String user, String password, boolean useClientCert)
		throws com.syrorio.jbroker.api.security.SecurityException
	{
		m_user = user;
		m_password = password;
		m_clientCert = useClientCert;
	}

	public synchronized void userLoggedOut(boolean keepClientCert)
		throws com.syrorio.jbroker.api.security.SecurityException
	{
		m_user = null;
		m_password = null;
		// The certificate stays in use only when asked to and already in use.
		m_clientCert = keepClientCert && m_clientCert;
	}

	/** The client presents its certificate on its calls. */
	public synchronized void setClientCert()
	{
		m_clientCert = true;
	}

	/** A transaction policy of the ORB's own. */
	private static class OTSPolicyImpl extends LocalObject implements OTSPolicy
	{
		private final short m_value;

		OTSPolicyImpl(short value)
		{
			m_value = value;
		}

		public short value()
		{
			return m_value;
		}

		public int policy_type()
		{
			return OTS_POLICY_TYPE.value;
		}

		public Policy copy()
		{
			return new OTSPolicyImpl(m_value);
		}

		/**
		 * Holds no resources, so there is nothing to release.
		 */
		public void destroy()
		{
		}
	}
}
