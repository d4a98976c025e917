package com.syrorio.srv.http;

import com.syrorio.jbroker.api.cluster.ClusterPolicyValue;
import com.syrorio.jbroker.api.security.CSIv2.SecurityCurrent;
import com.syrorio.jbroker.api.security.CipherSuite;
import com.syrorio.jbroker.api.transport.TCPAddress;
import com.syrorio.orb.api.AgiOrbInit;
import com.syrorio.orb.api.AgiOrbPlatform;
import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgTimerManager;
import com.syrorio.rt.util.AgiStatistics;
import com.syrorio.rt.util.AgiTimerHandler;
import com.syrorio.service.api.AgiServiceSubject;
import com.syrorio.service.srv.NtSvcShutdownCtrl;
import com.syrorio.shr.util.PropertyMonitoring;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryDeadConnectionPinger;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.ambry.PropertiesHelper;
import com.syrorio.srv.api.AgiCsiv2Info;
import com.syrorio.srv.api.AgiCsiv2SecurityPolicyMgr;
import com.syrorio.srv.api.AgiHttpd;
import com.syrorio.srv.api.AgiHttpdStatistics;
import com.syrorio.srv.api.AgiLoginContextStack;
import com.syrorio.srv.api.AgiServer;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.api.AgiSilverServer;
import com.syrorio.srv.cluster.AgoCluster;
import com.syrorio.srv.cluster.AgoClusterEnv;
import com.syrorio.srv.cluster.AgoServer;
import com.syrorio.srv.connector.AgConnectorPoolSystemManager;
import com.syrorio.srv.daemon.DaemonProperties;
import com.syrorio.srv.dbpool.AgJDBCPoolSystemManager;
import com.syrorio.srv.ejb2.csiv2.AgoCsiv2Info;
import com.syrorio.srv.fulltextsearch.FullTextHelper;
import com.syrorio.srv.fulltextsearch.FullTextIndexer;
import com.syrorio.srv.resources.AgContentCache;
import com.syrorio.srv.resources.AgDirectoryListResource;
import com.syrorio.srv.resources.AgUserManager;
import com.syrorio.srv.resources.HTTPResource;
import com.syrorio.srv.resources.ResourceStoreManager;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.security.AnonUser;
import com.syrorio.srv.sql.AgConnection;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;

public class httpd implements AgiHttpd, Runnable, PropertyMonitoring, Cloneable, AgiTimerHandler, AgiSilverServer, AgiServiceSubject {

	private static String m_authHeaderRealm = HttpdRsrc.getIC().getString(141);

	// Quick filter for NT group->user expansion
	private static boolean m_bNTGroupUserQuickFilter = false;

	AmbryThread m_ambryThread = null;

	private String m_software = "SilverStream/3.0";
	private Logger m_logger = null;

	private AgTimerManager m_timer = null; // primary timer
	private AgTimerManager m_agenttimer = null; // server agent timer
	private AgTimerManager m_resulttimer = null; // result set timer
	private ClientPool m_pool = null;
	private SilverSessionManager m_sessmgr = null;
	private boolean m_listen_HTTP_rt = true;
	private boolean m_listen_HTTP_des = true;
	private boolean m_listen_HTTP_admin = true;
	private boolean m_listen_HTTPS_RSA_rt = true;
	private boolean m_listen_HTTPS_RSA_des = true;
	private boolean m_listen_HTTPS_RSA_admin = true;
	private boolean m_listen_HTTPS_DSA_rt = true;
	private boolean m_listen_HTTPS_DSA_des = true;
	private boolean m_listen_HTTPS_DSA_admin = true;
	private String m_identifier = null;
	private httpdStatistics m_statistics = null;

	private DaemonProperties m_props = null;
	private boolean m_keep = true;
	private File m_root_dir = null;
	private String m_host_address = null;
	private String m_host_addresses[] = null;
	private String m_host = null;
	private String m_defhost = null;
	private int m_http_port_rt = 8001;
	private int m_http_port_des = 8001;
	private int m_http_port_admin = 8001;
	private int m_https_port_rsa_rt = 443;
	private int m_https_port_rsa_des = 443;
	private int m_https_port_rsa_admin = 443;
	private int m_https_port_dsa_rt = 443;
	private int m_https_port_dsa_des = 443;
	private int m_https_port_dsa_admin = 443;
	private String m_debug_address = null;
	private int m_client_debug = 0;
	private boolean m_client_reqauth = false;
	private boolean m_ejb11SecCompatibleMode = false;
	private int m_client_CertReqLevel = 0;
	private int m_sessionSupport = 3; /* default: cookie (1) and cookieless (2) sessions */
	private int m_loader_debug = 0;
	private int m_agent_debug = 0;
	private int m_mail_debug = 0;
	private boolean m_echoRequest = false;
	/**
	 * 20 * 60 * 1000 = 1,200,000 ms, which is twenty minutes; the session timeout below is 300,000
	 * ms, which is five minutes.
	 */
	private int m_request_time_out = 20 * 60 * 1000;
	private int m_connection_time_out = 20 * 60 * 1000;
	private int m_session_time_out = 5 * 60 * 1000;
	private int m_client_priority = 5;
	private int m_listener_highpriority = 10;
	private int m_listener_lowpriority = 3;
	private int m_client_bufsize = 8192;
	private boolean m_sensitivity = true;
	private HTTPResource m_root = null;
	private String m_url = null;
	private boolean m_runFulcrum = false;
	private static boolean g_shutdownJMQ = false;
	private int m_runState = 0;
	private boolean m_restarting = false;

	private AgUserManager m_userManager = null;
	private AgiLoginContextStack m_currentLoginContextStack = null;
	private AgiCsiv2SecurityPolicyMgr m_securityPolicyMgr = null;

	private ResourceStoreManager m_manager = null;
	private String m_docurl = null;
	private int m_minDBConnections = 0;
	private int m_maxDBConnections = 0;
	private String m_defaultEncoding = null;

	private AgoClusterEnv m_clusterEnv = null;
	private AgContentCache m_contentCache = null;
	private boolean m_disableDirListing = false;
	private static boolean g_fulcrumHackInUse = false;

	private int m_srvNameServicePort = 54890;
	private int m_srvIiopSslPortMin = -1;
	private int m_srvIiopSslPortMax = -1;

        private AgiOrbPlatform m_orbPlatform;

	private static NtSvcShutdownCtrl m_shutdownCtrl = null;

	private AgDirectoryListResource m_directoryListResource;

	private Map m_serverNameServicePorts;
	
	static AgUser m_anonUser = new AnonUser();
	
	/**
	 * A ClassCastException while building the session yields null instead of an exception.
	 */
	public AgiSession getEJBSession() {
		try {
			return(new EJBSession(this, m_anonUser));
		} catch (ClassCastException x) {
			return(null);
		}
	}

	/**
	 * Sessions that are not EJBSession instances are ignored.
	 */
	public void removeEJBSession(AgiSession session) {
		try {
			((EJBSession)session).removeEJBSession();
		} catch (ClassCastException x) {
			// do nothing, expectation is caller is careful
		}
	}


	/* Accessors for security Info */
	public AgUserManager getUserManager() {
		return (m_userManager);
	}
	
	public AgiLoginContextStack getLoginContextStack() {
		return (m_currentLoginContextStack);
	}

	public AgiCsiv2SecurityPolicyMgr getSecurityPolicyMgr()
	{
		return m_securityPolicyMgr;
	}

	public AgiHttpdStatistics getStatistics() {
		return (m_statistics);
	}

	public ClientPool getClientPool() {
		return (m_pool);
	}

	/**
	 * m_pool is null after cleanup, so this throws NullPointerException once the server has shut
	 * down.
	 */
	public AgiStatistics getClientPoolStatistics() {
		return (m_pool.getAgiStatistics());
	}

	public DaemonProperties getProperties() {
		return m_props;
	}

	/** Quickie method which returns a new DaemonProperties that
	  * contains all the System properties plus the local
	  * properties of this server
	  */
  	public DaemonProperties getLocalProperties() {
		DaemonProperties retProps = new DaemonProperties(System.getProperties());
		String []localPropNames = PropertiesHelper.getLocalPropNames();
		for (int i = 0; i < localPropNames.length; i++) {
			String propName = localPropNames[i];
			String propValue = m_props.getString(this, propName, null);
			retProps.putValue(this, propName,  propValue);
		} // for
		return retProps;
	} // getLocalProperties()

	public boolean checkFileSystemSensitivity() {
		return m_sensitivity;
	}

	/**
	 * Returns the url to the service specific documentation.
	 */
	public String getDocumentationURL() {
		return m_docurl;
	}

	public final int getClientDebug() {
		return m_client_debug;
	}

	public final boolean getClientReqAuth() {
		return m_client_reqauth;
	}

	public final boolean isEjb11SecCompatibleModeOn() {
		return m_ejb11SecCompatibleMode;
	}
 
	protected final int getCertReqLevel() {
		return m_client_CertReqLevel;
	}

	public final int getLoaderDebug() {
		return m_loader_debug;
	}

	public final int getAgentDebug() {
		return m_agent_debug;
	}

	private boolean agentDebug(int level) {
		return (m_agent_debug >= level);
	}

	public final int getMailDebug() {
		return m_mail_debug;
	}

	protected final boolean getEchoRequest() {
		return m_echoRequest;
	}

	protected final boolean getClientKeepConnection() {
		return m_keep;
	}

	protected final int getRequestTimeOut() {
		return m_request_time_out;
	}

	protected final int getConnectionTimeOut() {
		return m_connection_time_out;
	}

	protected final int getSessionTimeOut() {
		return m_session_time_out;
	}

	protected final int getClientThreadPriority() {
		return m_client_priority;
	}

	protected final int getListenerThreadHighPriority() {
		return m_listener_highpriority;
	}

	protected final int getListenerThreadLowPriority() {
		return m_listener_lowpriority;
	}

	protected final int getClientBufferSize() {
		return (m_client_bufsize);
	}

	/**
	 * m_sessionSupport is a bit set: 1 is cookie sessions and 2 is cookieless sessions. The
	 * default 3 enables both, and 1 alone would disable cookieless sessions.
	 */
	public final boolean supportCookieSessions() {
		return ((m_sessionSupport & 1) != 0);
	}

	public final boolean supportCookielessSessions() {
		return ((m_sessionSupport & 2) != 0);
	}

	// Start addresses, ports, urls
	public String getHost()
	{
		if (m_host != null)
		{
			return m_host;
		}

		return m_defhost;
	}

	/**
	 * The first resolved address is cached. An unresolvable host returns null without caching, so
	 * the lookup is retried on the next call.
	 */
	public String getHostAddress()
	{
		if (m_host_address != null)
		{
			return m_host_address;
		}
		try
		{
			String h = getHost();
			if (h == null) return null;
			m_host_address =  InetAddress.getByName(h).getHostAddress();
			return m_host_address;
		}
		catch (UnknownHostException x)
		{
		}
		return null;
	}

	/**
	 * Caches every address the host resolves to. The array itself is returned, so callers share it
	 * with later calls.
	 */
	public String[] getHostAddresses()
	{
		if (m_host_addresses != null)
		{
			return m_host_addresses;
		}
		try
		{
			String h = getHost();
			if (h == null) return null;
			InetAddress[] inetAddresses =  InetAddress.getAllByName(h);
			int size = inetAddresses.length;
			m_host_addresses = new String[size];
			for (int i = 0; i<size;++i)
				m_host_addresses[i] = inetAddresses[i].getHostAddress();
			return m_host_addresses;
		}
		catch (UnknownHostException x)
		{
		}
		return null;
	}

	public int getNameServicePort() {
		return m_srvNameServicePort;
	}

	public int getIiopSslPortMin() {
		return m_srvIiopSslPortMin;
	}

	/**	
	* Returns the first port in the range from which the ORB can obtain
    * "unreserved" ports.
    * @see <code>getIiopSslPortMin()</code>.
    */
	public int getUnreservedIiopSslPortMin() {
		// one port in the range is reserved,
		// thus unreserved minimum is the reserved minimum + 1.
		if(m_srvIiopSslPortMin != -1) {
			return m_srvIiopSslPortMin + 1;
		}
		else return -1;
	}

	public int getIiopSslPortMax() {
		return m_srvIiopSslPortMax;
	}

	public int getPort()
	{
	    return getHttpPortRt();
	}

	public int getHttpPortRt()
	{
	    return m_http_port_rt;
	}

	public int getHttpPortDes()
	{
	    return m_http_port_des;
	}
    
	public int getHttpPortAdmin()
	{
	    return m_http_port_admin;
	}

	public int getHttpsPortRsaRt()
	{
	    return m_https_port_rsa_rt;
	}

	public int getHttpsPortRsaDes()
	{
	    return m_https_port_rsa_des;
	}
    
	public int getHttpsPortRsaAdmin()
	{
	    return m_https_port_rsa_admin;
	}

	public int getHttpsPortDsaRt()
	{
	    return m_https_port_dsa_rt;
	}

	public int getHttpsPortDsaDes()
	{
	    return m_https_port_dsa_des;
	}
    
	public int getHttpsPortDsaAdmin()
	{
	    return m_https_port_dsa_admin;
	}

	public boolean isHttpPortRtEnabled()
	{
	    return m_listen_HTTP_rt;
	}

	public boolean isHttpPortDesEnabled()
	{
	    return m_listen_HTTP_des;
	}
    
	public boolean isHttpPortAdminEnabled()
	{
	    return m_listen_HTTP_admin;
	}

	public boolean isHttpsPortRsaRtEnabled()
	{
	    return m_listen_HTTPS_RSA_rt;
	}

	public boolean isHttpsPortRsaDesEnabled()
	{
	    return m_listen_HTTPS_RSA_des;
	}
    
	public boolean isHttpsPortRsaAdminEnabled()
	{
	    return m_listen_HTTPS_RSA_admin;
	}

	public boolean isHttpsPortDsaRtEnabled()
	{
	    return m_listen_HTTPS_DSA_rt;
	}

	public boolean isHttpsPortDsaDesEnabled()
	{
	    return m_listen_HTTPS_DSA_des;
	}
    
	public boolean isHttpsPortDsaAdminEnabled()
	{
	    return m_listen_HTTPS_DSA_admin;
	}
	
	public String getDebugAddress()
	{
		return m_debug_address;
	}

	public final String getAuthHeaderRealm()
	{
		return m_authHeaderRealm;
	}

	public final boolean getNTGroupUserQuickFilter()
	{
		return m_bNTGroupUserQuickFilter;
	}
	
	// end addresses, ports, urls

	public HTTPResource getRoot()
	{
		return m_root;
	}

	public Object getRootResource()
	{
		return  m_root;
	}

	public AgDirectoryListResource getDirectoryListResource()
	{
		return m_directoryListResource;
	}

	public String getURL()
	{
		if (m_url == null) {
			if (m_http_port_rt != 80)
				m_url = new StringBuffer().append("http://")
							.append(getHost()).append(":")
							.append(m_http_port_rt)
							.toString();
			else
				m_url = new StringBuffer().append("http://")
							.append(getHost())
							.toString();
		}
		m_url="";
		return (m_url);
	}


	public String getSoftware()
	{
		return m_software;
	}

	public int getLocalPort()
	{
		return m_http_port_rt;
	}

	public String getIdentifier()
	{
		return m_identifier;
	}

	public InetAddress getInetAddress()
	{
		System.out.println("!!!!!!!!!!!!!!!!! Heeeeeelp !!!!!!!!!!!!!!!!!!");
		Thread.dumpStack();
		return null;
	}

	public File getRootDirectory()
	{
		return m_root_dir;
	}

	public ResourceStoreManager getResourceStoreManager()
	{
		return m_manager;
	}

    public int getMinDBConnections() {
        return m_minDBConnections;
    }

    public int getMaxDBConnections() {
        return m_maxDBConnections;
    }

    public AmbryThread getAmbryThread()
    {
		return (m_ambryThread);
    }

    public AgTimerManager getTimer()
    {
		return(m_timer);
    }

    public AgTimerManager getAgentTimer()
    {
		return(m_agenttimer);
    }

    public String getDefaultEncoding()
    {
      return m_defaultEncoding;
    }

	public AgContentCache getContentCache()
	{
		return m_contentCache;
	}

	public boolean getDisableDirListing()
	{
		return m_disableDirListing;
	}

	/**
	 * Unlike getSecurityPolicy, this always uses the reserved secure port and does not register
	 * the policy with the manager.
	 */
	private Object getSecurityPolicyForServerObject(int[] cipherSuites, boolean reqAuth)
	throws Exception
	{
        AgoOrbSingleton orbS = AgoOrbSingleton.getOrbSingleton();
        SecurityCurrent securityCurrent = orbS.getSecurityCurrent();
        CipherSuite[] suites = orbS.buildCipherSuites(cipherSuites);

        AgiCsiv2Info csiInfo =  new AgoCsiv2Info(this, securityCurrent, suites, reqAuth);

        String hostname = getCertHostname();
        return csiInfo.getSecurityPolicy(hostname, getReservedSecurePort(), null);
	}

	/**
     * Returns the security policy object for the given CSIv2 info,
     * creating and registering it when none exists yet.
     */

	public Object getSecurityPolicy (AgiCsiv2Info csiInfo)
	throws com.syrorio.jbroker.api.security.SecurityException
	{
		java.lang.Object policy = null;
		String hostname = getCertHostname();
		if (csiInfo.hasSecurityConfig())
		{
           		// Policies are cached per CSIv2 info in the policy manager, so a secure port is
           		// taken only the first time a given info is seen.
           		policy = m_securityPolicyMgr.getSecurityPolicy(csiInfo);
		   	if (policy == null)
		   	{
				Map ports = null;
				int port = 0;
				// A secure port is picked only when the info has transport settings and a port
				// range is configured; otherwise port stays 0. In a cluster the port comes from
				// this server's entry in the secure ports map, so that map must contain getName().
				if (csiInfo.hasSecureTransportInfo() && (m_srvIiopSslPortMin != -1)) {
					if(isRunningInCluster()) {
						ports = getSecurePorts(csiInfo);
						port = ((Integer)ports.get(getName())).intValue();
					}
					else {
						port = m_securityPolicyMgr.getNextSecurePort();
					}		
				}
				policy = csiInfo.getSecurityPolicy(hostname, port, 
					getClusterPolicy(csiInfo, hostname, ports));
				m_securityPolicyMgr.addSecurityPolicy(csiInfo, policy);
		   	} // policy == null
		}
		else {
		   	// no security config
		   	getClusterPolicy(csiInfo, hostname, null);
		}
		return policy;	  

	} // getSecurityPolicy


	private Object getClusterPolicy(AgiCsiv2Info csiInfo, String host, Map ports)
	{
		if(!isRunningInCluster()) {
			return null;
		}
		// When there are no secure ports, the name-service ports are used, so both the primary and
		// the alternate addresses point at name-service ports.
		if(null == ports) {
			ports = m_serverNameServicePorts;
		}
		int port = ((Integer)ports.get(getName())).intValue();
    	TCPAddress primaryAddr = new TCPAddress(host, port);
		TCPAddress[] alternateAddr = getAlternateAddresses(ports);
		// With no alternate addresses, no cluster policy is built at all, not even one for the
		// primary address alone.
		if(alternateAddr == null) return null;
		else return(csiInfo.getClusterPolicy(new ClusterPolicyValue(primaryAddr,
						alternateAddr, 5)));
	}

	private TCPAddress[] getAlternateAddresses(Map ports) {
		if(!isRunningInCluster()) return null;
		AmbryWebbase webmaster = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
		AgConnection dbConn = null;
		String clusterName = m_clusterEnv.getCluster();
		AgoCluster cluster = null;
		try {
			dbConn = webmaster.getConnection();
			cluster = AgoCluster.lookup(dbConn, clusterName);
		}
		catch(SQLException ex) {
			return null;
		}
		finally {
			if(null != dbConn) {
				webmaster.releaseConnection(dbConn);
				dbConn = null;
			}
		}
		// The array is sized from the server count, so getServers must return no more servers than
		// that. Every server name also needs an entry in ports, or unboxing throws
		// NullPointerException.
		TCPAddress[] altAddrs = new TCPAddress[cluster.getNumberOfServers()];
		Enumeration servers = cluster.getServers();
		int i=0;
		while(servers.hasMoreElements()) {
			AgoServer server = (AgoServer)servers.nextElement();
			int port = ((Integer)ports.get(server.getName())).intValue();
			altAddrs[i] = new TCPAddress(server.getHost(), port);
			i++;
		}
		return altAddrs;
	}

	//
    // Shutdown current service execution context and prepare it for restart.
    //
	protected synchronized void cleanup(boolean restart)
	{

		if (AGC.isHPVM)
		{
			try
			{
				// On this platform only, shutdown waits six seconds before anything is stopped; an
				// interrupt or other exception just ends the wait early.
				Thread.sleep(6000);
			}
			catch( Exception x) {}
		}

		// Order is important below, some threads rely on others

		try
		{
			if (m_pool != null)
			{
				// graceful shutdown
				m_pool.shutdown(true);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// Cleared even when the graceful shutdown throws, so a later call does not try to shut the
		// same pool down again.
		m_pool = null;

		try
		{
			// _after_ pool is shutdown, but before we
            // start shutting down agents
			if (m_sessmgr != null)
			{
				m_sessmgr.shutdown();
				m_sessmgr = null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}


		// Stop the agent timer
		try 
		{	
			m_agenttimer.stopTimerManager();
		} 
		catch (Exception e) 
		{	
			e.printStackTrace();
		}

		try
		{
			if (runServerAgents())
			{
				EJBSession s = (EJBSession) getEJBSession();
				try
				{	
					
					AgiServer srv = ((AgiServer)s.getAgiServer());
 					srv.fireServerStopListeners();
				}
				finally
				{
					s.removeEJBSession();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}


		// Rest of timers can shutdown
		try
		{
			if (m_resulttimer != null)
			{
				m_resulttimer.stopTimerManager();
				AmbryWebbase.setResultTM(null);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			if (m_manager != null)
				m_manager.shutdown();

			m_manager = null;

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}


		// m_identifier nulled out below
		String saveidentifier = getIdentifier(); // preserve this for shutdown later
		String saveURL = getURL(); // preserve URL for shutdown below

		try
		{
			// Remove our listeners in case they hang around.
			m_props.unregisterObserver(this);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		try
		{
			errlog("shutdown completed at: "+new Date()+".");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		try
		{
			if (m_logger != null) m_logger.shutdown();
			m_logger = null;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The message is built before the webbases close and is printed only after the ORB, timers
		// and indexer have stopped.
		String shutdownMessage =
			HttpdRsrc.getIC().buildMessage(4, saveidentifier, saveURL);


		try
		{
			AgWebbaseMgr.getWebbaseMgr().closeAllWebbases();
		}
		catch (Exception e)
		{
			e.printStackTrace();			
		}

		try
		{
			if (g_shutdownJMQ) shutdownJMQ();
		}
		catch (Exception e)
		{
			e.printStackTrace();			
		}

		// shutdown the connection keeper
		AmbryDeadConnectionPinger.getDeadConnectionPinger().shutdown();
		//get rid of JDBC connections
		AgJDBCPoolSystemManager.getJDBCPoolSystemManager().shutDownAll();
		// shutdown Connectors
		AgConnectorPoolSystemManager.getConnectorPoolSystemManager().shutDownAll();

		// Shutdown ORB platform in case it was started
		try 
		{
			if (null != m_orbPlatform)
			{
				AgiOrbInit orbInit = m_orbPlatform.getOrbInit();
				if (null != orbInit) orbInit.shutdown();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
				m_timer.stopTimerManager();
		}
		catch (Exception e)
		{
				e.printStackTrace();
		}

		// Full text indexing is not terminated on Linux or Solaris Intel
		try
		{
			if (!AGC.isOS_Linux && !AGC.isOS_SolarisIntel && m_runFulcrum)
			{
				FullTextIndexer.terminate();

				// FullTextHelper may have been started along side FullTextIndexer
				if (g_fulcrumHackInUse)
					FullTextHelper.shutdown();

				// Reset so a later cleanup does not shut FullTextHelper down a second time.
				g_fulcrumHackInUse = false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();			
		}

		// Emit terminate message
		System.out.println(shutdownMessage);
		System.out.flush();

		m_props.getFile(this, "com.syrorio.srv.propfile", null);

		DaemonProperties init_props = m_props;

		// reset everything that could possibly matter.
		String init_identifier = m_identifier;

		// free up memory
		m_identifier = null;
		m_manager = null;
		m_pool = null;
		m_props = null;
		m_root = null;
		m_logger = null;
		m_timer = null;
		m_agenttimer = null;
		m_resulttimer = null;
		m_ambryThread = null;
		m_url = null;
		m_restarting = false;

		// A restart is signalled only through exit status 1111 and this method never returns on
		// that path. Otherwise the run state is set and any shutdown controller is told that
		// shutdown has finished.
		if (restart)
		{
			System.exit(1111);
		}
		else
		{
		    m_runState = 5;
		    if (null!=m_shutdownCtrl) 
				m_shutdownCtrl.notifyShutdownComplete();
		}
	}
	
}
