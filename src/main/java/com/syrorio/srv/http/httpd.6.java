package com.syrorio.srv.http;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgiTimerHandler;
import com.syrorio.service.api.AgiServiceSubject;
import com.syrorio.shr.util.PropertyMonitoring;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.api.AgiClassLoaderMgr;
import com.syrorio.srv.api.AgiHttpd;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.api.AgiSilverServer;
import com.syrorio.srv.cl.AgoFilesystemLoaderMgr;
import com.syrorio.srv.cl.AgoJarLoaderMgr;
import com.syrorio.srv.cl.AgoPackageLoaderMgr;
import com.syrorio.srv.cl.AgoPageLoaderMgr;
import com.syrorio.srv.cl.AgoTreeLoaderMgr;
import com.syrorio.srv.compctx.AgInvocationCtxMgrFactory;
import com.syrorio.srv.daemon.DaemonProperties;
import com.syrorio.srv.daemon.ServerHandlerInitException;
import com.syrorio.srv.dbutil.AgVerbosePrintWriter;
import com.syrorio.srv.dbutil.PvDatabase;
import com.syrorio.srv.dbutil.dbEnv;
import com.syrorio.srv.jms.AgJbrokerMQResourceAdapter;
import com.syrorio.srv.resourcepool.trans.AgInvCtxEventProducer;
import com.syrorio.srv.security.AgLoginContext;
import com.syrorio.srv.security.AgUser;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.Principal;
import javax.security.auth.login.LoginContext;

/**
 * HTTP Management Object
 */
public class httpd 
	implements AgiHttpd, Runnable,
	PropertyMonitoring, Cloneable, 
	AgiTimerHandler, AgiSilverServer,
	AgiServiceSubject
{

	// TIS and TOS vars
	private	boolean		m_tisFlag = false;
	private int    		m_tisMaxLen = 0;
	private boolean	m_tisHex = false;
	private boolean     m_tosFlag = false;
	private int             m_tosMaxLen = 0;
	private boolean 	m_tosHex = false;

	private boolean m_rbFlag = false;
	private int     m_rbMaxLen = 2;
	private int     m_rbMaxFiles = 5;
	private String  m_rbOutputDir = null;

	private static String g_version          = null;
	private static boolean g_startcmdShell   = true;

	private AgoTreeLoaderMgr m_treeLoaderMgr;
	private AgoPackageLoaderMgr m_packageLoaderMgr;
	private AgoJarLoaderMgr m_jarLoaderMgr;
	private AgoPageLoaderMgr m_pageLoaderMgr;
	private AgoFilesystemLoaderMgr       m_filesystemLoaderMgr;
	private String		 m_software = "SilverStream/3.0";
	private String		 m_silvermasterCatalog = "Silvermaster";
	private SilverSessionManager   m_sessmgr = null;
	
	private boolean m_listen_HTTP_rt = true;
	private boolean m_listen_HTTP_des = true;
	private boolean m_listen_HTTP_admin = true;

	private boolean m_listen_HTTPS_RSA_rt = true;
	private boolean m_listen_HTTPS_RSA_des = true;
	private boolean m_listen_HTTPS_RSA_admin = true;
	private boolean m_listen_HTTPS_DSA_rt = true;
	private boolean m_listen_HTTPS_DSA_des = true;
	private boolean m_listen_HTTPS_DSA_admin = true;
	private boolean m_pkcs11 = false;
	private String m_pkcs11_vendor = null;
	private int m_pkcs11_slot = 0;
	private String m_pkcs11_pin = "SSSW";
	
	
	private DaemonProperties m_props = null;
	private boolean m_tracep = false;
	private String m_logger_class = null;
	private String m_host_address = null;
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
	private boolean m_ejb11SecCompatibleMode = false;

	private int m_loader_debug = 0;
        private int m_agent_debug = 0;
	private int m_mail_debug = 0;
	private boolean m_jms_server_launch = false;
	private int     m_jms_serv_start_wait = 6000;
	private String  m_jms_serv_options ;
	private int m_sql_debug = 0;
	private int m_jms_debug = 0;
	private int m_invctx_debug = 0;
	private boolean m_invctx_rel_res = true;
	private int m_jdbcConnPingInterval = 3600;
	private String m_contentCacheDiskDirectory = "ContentCache";
	private ServerSession m_defaultSession;

	private String m_jdbcLogFile;
	private String m_platformMetaFile;
	private String m_orbPlatformMetaFile;
	private String m_orbKey;
        private String m_nameSpaceMetaFile;

        private AgVerbosePrintWriter m_vout;
	private static boolean g_pvDBverbose = false;

	private boolean m_startCloudscapeDatabaseRMIJDBCListener=true;
	private int     m_cloudscapeRMIJDBCListenerPort=-1;

	
	/**
	 * Reads every server setting from m_props into fields, pushes some debug levels to static
	 * setters, and fails startup if no host is configured. Fields not named in the properties keep
	 * their initial values, except those read here with an explicit literal default.
	 */
	private void initializeProperties()
		throws ServerHandlerInitException
	{
            // m_vout may still be null at this point, so the progress message is written only when
            // a writer exists.
            if (null != m_vout) {
		m_vout.println(1, "++ initializing properties from http.props");
            }
		m_host_address = null;

		// m_defhost falls back to null when the local host name cannot be resolved. Startup still
		// continues, because only m_host is required.
		try {
			InetAddress inetAddress =
				InetAddress.getLocalHost();
			m_defhost = inetAddress.getHostName() ;
		} catch(UnknownHostException ex) {
			m_defhost = null;
		}

		//
		//	Required properties
		//
		m_host = m_props.getString(this,"com.syrorio.srv.host",null);
		// com.syrorio.srv.host has no default, so a missing host aborts initialization with a
		// ServerHandlerInitException.
		if (getHost() == null)
			throw new ServerHandlerInitException(HttpdRsrc.getIC(),15);

		//
		//	Get properties for HTTP port
		//
		int http = m_props.getInteger(this,"com.syrorio.srv.port",-1);
		// These three legacy keys give one port for each listener family. A value of -1 means the
		// key is absent and is used only in the tests below.
		int https = m_props.getInteger(this,"com.syrorio.srv.https.port",-1);
		int httpsd = m_props.getInteger(this,"com.syrorio.srv.https.dsa_port",-1);
		int tstPort;
		
		// runtime port 
		tstPort =
			m_props.getInteger(this,"com.syrorio.srv.port_rt",-1);
		// A specific key overrides the legacy key. If port_rt is absent and
		// com.syrorio.srv.port=8080, the runtime port becomes 8080 and its listen flag comes from
		// com.syrorio.srv.http.listen. An explicit port_rt of -1 counts as absent too. If both keys
		// are absent, the runtime port stays at 8001.
		if (tstPort == -1 && http != -1)
		{
			m_http_port_rt =http;
			m_listen_HTTP_rt = m_props.getBoolean(this,"com.syrorio.srv.http.listen",m_listen_HTTP_rt);
		}
		else
		{
			m_http_port_rt = 
			m_props.getInteger(this,"com.syrorio.srv.port_rt",m_http_port_rt);
			m_listen_HTTP_rt = m_props.getBoolean(this,"com.syrorio.srv.http.listen_rt",m_listen_HTTP_rt);
		}	

		// admin & design port 
		tstPort =
			m_props.getInteger(this,"com.syrorio.srv.port_admin",-1);
		// The admin port uses the same legacy key as the runtime port, so a lone com.syrorio.srv.port
		// puts runtime and admin on the same port.
		if (tstPort == -1 && http != -1)
		{
			m_http_port_admin = http;
			m_listen_HTTP_admin = m_props.getBoolean(this,"com.syrorio.srv.http.listen",m_listen_HTTP_admin);
		}
		else
		{
			m_http_port_admin = 
			m_props.getInteger(this,"com.syrorio.srv.port_admin",m_http_port_admin);
			m_listen_HTTP_admin = m_props.getBoolean(this,"com.syrorio.srv.http.listen_admin",m_listen_HTTP_admin);
		}
		// The design port and flag are never read from their own keys. They always mirror admin,
		// even though port_des and listen_des are written out later.
		m_http_port_des = m_http_port_admin;
		m_listen_HTTP_des = m_listen_HTTP_admin;	

		//
		//	Get properties for HTTPS port with RSA keys
		//
		tstPort =
			m_props.getInteger(this,"com.syrorio.srv.https.port_rsa_rt",-1);
		// HTTPS with RSA keys resolves the same way: a specific key wins, then
		// com.syrorio.srv.https.port with listen_rsa, then the field default of 443.
		if (tstPort == -1 && https != -1)
		{
			m_https_port_rsa_rt =https;
			m_listen_HTTPS_RSA_rt = m_props.getBoolean(this,"com.syrorio.srv.https.listen_rsa",m_listen_HTTPS_RSA_rt);
		}
		else
		{
			m_https_port_rsa_rt = 
			m_props.getInteger(this,"com.syrorio.srv.https.port_rsa_rt",m_https_port_rsa_rt);
			m_listen_HTTPS_RSA_rt = m_props.getBoolean(this,"com.syrorio.srv.https.listen_rsa_rt",m_listen_HTTPS_RSA_rt);
		}

		tstPort =
			m_props.getInteger(this,"com.syrorio.srv.https.port_rsa_admin",-1);
		if (tstPort == -1 && https != -1)
		{
			m_https_port_rsa_admin = https;
			m_listen_HTTPS_RSA_admin = m_props.getBoolean(this,"com.syrorio.srv.https.listen_rsa",m_listen_HTTPS_RSA_admin);
		}
		else
		{
			m_https_port_rsa_admin = 
			m_props.getInteger(this,"com.syrorio.srv.https.port_rsa_admin",m_https_port_rsa_admin);
			m_listen_HTTPS_RSA_admin = m_props.getBoolean(this,"com.syrorio.srv.https.listen_rsa_admin",m_listen_HTTPS_RSA_admin);
		}
		m_https_port_rsa_des = m_https_port_rsa_admin;
		m_listen_HTTPS_RSA_des = m_listen_HTTPS_RSA_admin;	

		//
		//	Get properties for HTTPS port with DSA keys
		//
		tstPort =
			m_props.getInteger(this,"com.syrorio.srv.https.port_dsa_rt",-1);
		// HTTPS with DSA keys falls back to com.syrorio.srv.https.dsa_port, not to the RSA port.
		if (tstPort == -1 && httpsd != -1)
		{
			m_https_port_dsa_rt = httpsd;
			m_listen_HTTPS_DSA_rt = m_props.getBoolean(this,"com.syrorio.srv.https.listen_dsa",m_listen_HTTPS_DSA_rt);
		}
		else
		{
			m_https_port_dsa_rt = 
			m_props.getInteger(this,"com.syrorio.srv.https.port_dsa_rt",m_https_port_dsa_rt);
			m_listen_HTTPS_DSA_rt = m_props.getBoolean(this,"com.syrorio.srv.https.listen_dsa_rt",m_listen_HTTPS_DSA_rt);
		}

		tstPort =
			m_props.getInteger(this,"com.syrorio.srv.https.port_dsa_admin",-1);
		if (tstPort == -1 && httpsd != -1)
		{
			m_https_port_dsa_admin = httpsd;
			m_listen_HTTPS_DSA_admin = m_props.getBoolean(this,"com.syrorio.srv.https.listen_dsa",m_listen_HTTPS_DSA_admin);
		}
		else
		{
			m_https_port_dsa_admin = 
				m_props.getInteger(this,"com.syrorio.srv.https.port_dsa_admin",m_https_port_dsa_admin);
			m_listen_HTTPS_DSA_admin = m_props.getBoolean(this,"com.syrorio.srv.https.listen_dsa_admin",m_listen_HTTPS_DSA_admin);
		}
		m_https_port_dsa_des = m_https_port_dsa_admin;
		m_listen_HTTPS_DSA_des = m_listen_HTTPS_DSA_admin;	

		//
		//	Get location of Silvermaster catalog alias
		//
		m_software =
			m_props.getString(this,"com.syrorio.srv.server",m_software);
		m_silvermasterCatalog =
			m_props.getString(this,"com.syrorio.srv.http.webmaster",
					  m_silvermasterCatalog);
		m_platformMetaFile = m_props.getString(this,"com.syrorio.db.dbplatforms",null);
		m_orbPlatformMetaFile = m_props.getString(this,"com.syrorio.orb.orbplatforms",null);
		m_nameSpaceMetaFile = m_props.getString(this,"com.syrorio.srv.namespace",null);
		m_orbKey = m_props.getString(this,"com.syrorio.orb.orbkey",m_orbKey);
		m_contentCacheDiskDirectory = m_props.getString(this,"com.syrorio.srv.ContentCache.Disk.directory", m_contentCacheDiskDirectory);
		m_tracep =
			m_props.getBoolean(this,"com.syrorio.srv.trace",m_tracep);
		m_logger_class =
			m_props.getString(this,"com.syrorio.srv.logger",null);

		//	DEBUG options
		m_client_debug =
			m_props.getInteger(this,"com.syrorio.srv.client.debug",m_client_debug);
		m_loader_debug =
			m_props.getInteger(this,"com.syrorio.srv.loader.debug",m_loader_debug);
        m_agent_debug =
	          m_props.getInteger(this,"com.syrorio.srv.agent.debug",m_agent_debug);
	m_mail_debug =
			m_props.getInteger(this,"com.syrorio.srv.mail.debug",m_mail_debug);

		// g_pvDBverbose is static, so the most recent instance to initialize sets it for all
		// instances and for PvDatabase.
		g_pvDBverbose =
				m_props.getBoolean(this,"PvDatabase",false);
		PvDatabase.setVerbose(g_pvDBverbose);

		m_jms_server_launch = m_props.getBoolean(this,"com.syrorio.srv.jmsServerLaunch",m_jms_server_launch);
	 	m_jms_serv_start_wait = m_props.getInteger(this,"com.syrorio.srv.jmsServerStart.wait",m_jms_serv_start_wait);
		m_jms_serv_options = m_props.getString(this,"com.syrorio.srv.jmsServerStart.options",m_jms_serv_options);

		m_sql_debug =
					m_props.getInteger(this,"com.syrorio.srv.sql.debug",m_sql_debug);
		// These debug levels are handed to static setters as soon as they are read, so they take
		// effect process-wide before the server finishes starting.
		AmbryWebbase.setSQLDebug(m_sql_debug);
		m_jms_debug =
					m_props.getInteger(this,"com.syrorio.srv.jms.debug",m_jms_debug);
		AgJbrokerMQResourceAdapter.setJMSWrapperDebug(m_jms_debug);

		m_invctx_debug =
					m_props.getInteger(this,"com.syrorio.srv.invctx.debug",m_invctx_debug);
		AgInvocationCtxMgrFactory.setInvCtxDebug(m_invctx_debug);
		
		m_invctx_rel_res =  m_props.getBoolean(this,"com.syrorio.srv.invctx.releaseRes",m_invctx_rel_res);
		AgInvCtxEventProducer.initialize(m_invctx_rel_res);

		m_jdbcLogFile =
			m_props.getString(this,"Jdbc.DriverManager.LogFile",null);


		m_debug_address =
			m_props.getString(this,"com.syrorio.srv.debug_address",m_debug_address);

		//	Use the PKCS#11 crypto accelerator?
		m_pkcs11 = m_props.getBoolean(this,"com.syrorio.srv.https.accelerator",false);
		m_pkcs11_vendor = m_props.getString(this,"com.syrorio.srv.https.accelerator.vendor",null);		
		// The vendor is kept only when the accelerator is enabled. Otherwise it is null whatever
		// the properties say.
		if(!m_pkcs11)
			m_pkcs11_vendor = null;

		//	PKCS#11 token slot to use
		m_pkcs11_slot = m_props.getInteger(this,"com.syrorio.srv.https.accelerator.slot",0);		
		//	PKCS#11 default PIN to login with
		m_pkcs11_pin = m_props.getString(this,"com.syrorio.srv.https.accelerator.pin","SSSW");

		m_startCloudscapeDatabaseRMIJDBCListener = m_props.getBoolean(this,"com.syrorio.db.cloudscape.cloudscapeDatabaseRMIJDBCListener",
										m_startCloudscapeDatabaseRMIJDBCListener);
		m_cloudscapeRMIJDBCListenerPort = m_props.getInteger(this,
							"com.syrorio.srv.cloudscape.RmiJdbcPort",m_cloudscapeRMIJDBCListenerPort);

		// This is a static flag, so the last instance to initialize decides it for all instances.
		g_startcmdShell	= m_props.getBoolean(this,"com.syrorio.srv.commandshell",
			g_startcmdShell);

		m_jdbcConnPingInterval = m_props.getInteger(this,
							"com.syrorio.srv.db.pingInterval",m_jdbcConnPingInterval);


		m_ejb11SecCompatibleMode = m_props.getBoolean(this,
                                                        "com.syrorio.srv.http.ejb11SecCompatibleMode",m_ejb11SecCompatibleMode);
		
		m_tisFlag = m_props.getBoolean(this,
									  "com.syrorio.srv.http.tisFlag", false);
		
		// Trace lengths default to 1024 here, not to the fields' initial 0, so the 0 is only seen
		// before this method runs.
		m_tisMaxLen = m_props.getInteger(this,
										"com.syrorio.srv.http.tisMaxLen",1024);

		m_tisHex = m_props.getBoolean(this,
									 "com.syrorio.srv.http.tisHex",false);

		m_tosFlag = m_props.getBoolean(this,
									  "com.syrorio.srv.http.tosFlag", false);
		
		m_tosMaxLen = m_props.getInteger(this,
										"com.syrorio.srv.http.tosMaxLen",1024);

		m_tosHex = m_props.getBoolean(this,
									 "com.syrorio.srv.http.tosHex",false);

		m_rbFlag = m_props.getBoolean(this,
                                                 "com.syrorio.srv.http.rbFlag", false);
		m_rbMaxLen = m_props.getInteger(this,
                                               "com.syrorio.srv.http.rbMaxLen",m_rbMaxLen);
		m_rbMaxFiles = m_props.getInteger(this,
                                                 "com.syrorio.srv.http.rbMaxFiles",m_rbMaxFiles);
		// With no rbOutputDir configured, output goes to the temporary directory reported by AGC.
		m_rbOutputDir = m_props.getString(this,
                "com.syrorio.srv.http.rbOutputDir",AGC.getTempDirectory());
	}

        /**
        *       Merge locally stored properties with ambry stored properties,
	 *       and register this object as observer of the merged properties.
        **/
        private DaemonProperties mergeStoredAndLocalProperties(dbEnv dbEnv, DaemonProperties props)
	{
                // Copies the values resolved in initializeProperties, plus the database
                // environment, into props. It must therefore run after initializeProperties, or it
                // writes initial field values and nulls. It returns the same props object it was
                // given.
                props.putValue(this,"com.syrorio.srv.http.webmaster",
                        m_silvermasterCatalog);

                props.putValue(this,"com.syrorio.srv.host",m_host);

                props.putValue(this,"com.syrorio.db.dbplatforms",m_platformMetaFile);
		props.putValue(this,"com.syrorio.orb.orbplatforms",m_orbPlatformMetaFile);
        	props.putValue(this,"com.syrorio.srv.namespace",m_nameSpaceMetaFile);
                props.putValue(this,"com.syrorio.orb.orbkey",m_orbKey);

		// database environment values

                props.putValue(this,"Jdbc.URL",dbEnv.getJdbcURL());
                props.putValue(this,"Jdbc.URL.Attributes",dbEnv.getJdbcURLAttributes());
                props.putValue(this,"Jdbc.Driver",dbEnv.getJdbcDriver());
                props.putValue(this,"Jdbc.LDSKey",dbEnv.getLogicalDataSourceKey());
                props.putValue(this,"DB.Driver",dbEnv.getDBDriver());

		// And properties file name
                props.putValue(this,"com.syrorio.srv.propfile",
				(String)m_props.get("com.syrorio.srv.propfile"));
		
		// And both old and new forms of the port values
		props.putValue(this,"com.syrorio.srv.port",String.valueOf(m_http_port_rt));
		// Both the legacy and the specific keys are written. The legacy port and listen keys carry
		// the runtime values, so a legacy-only reader sees the runtime listener.
		props.putValue(this,"com.syrorio.srv.port_rt",String.valueOf(m_http_port_rt));
		props.putValue(this,"com.syrorio.srv.port_des",String.valueOf(m_http_port_des));
		props.putValue(this,"com.syrorio.srv.port_admin",String.valueOf(m_http_port_admin));
		props.putValue(this,"com.syrorio.srv.http.listen",String.valueOf(m_listen_HTTP_rt));
		props.putValue(this,"com.syrorio.srv.http.listen_rt",String.valueOf(m_listen_HTTP_rt));
		props.putValue(this,"com.syrorio.srv.http.listen_des",String.valueOf(m_listen_HTTP_des));
		props.putValue(this,"com.syrorio.srv.http.listen_admin",String.valueOf(m_listen_HTTP_admin));

		props.putValue(this,"com.syrorio.srv.https.port",String.valueOf(m_https_port_rsa_rt));
		props.putValue(this,"com.syrorio.srv.https.port_rsa_rt",String.valueOf(m_https_port_rsa_rt));
		props.putValue(this,"com.syrorio.srv.https.port_rsa_des",String.valueOf(m_https_port_rsa_des));
		props.putValue(this,"com.syrorio.srv.https.port_rsa_admin",String.valueOf(m_https_port_rsa_admin));

		// The legacy DSA key mirrors the DSA runtime port, matching the fallback used when the key
		// was read.
		props.putValue(this,"com.syrorio.srv.https.dsa_port",String.valueOf(m_https_port_dsa_rt));
		props.putValue(this,"com.syrorio.srv.https.port_dsa_rt",String.valueOf(m_https_port_dsa_rt));
		props.putValue(this,"com.syrorio.srv.https.port_dsa_des",String.valueOf(m_https_port_dsa_des));
		props.putValue(this,"com.syrorio.srv.https.port_dsa_admin",String.valueOf(m_https_port_dsa_admin));

		props.putValue(this,"com.syrorio.srv.https.listen_rsa",String.valueOf(m_listen_HTTPS_RSA_rt));
		props.putValue(this,"com.syrorio.srv.https.listen_rsa_rt",String.valueOf(m_listen_HTTPS_RSA_rt));
		props.putValue(this,"com.syrorio.srv.https.listen_rsa_des",String.valueOf(m_listen_HTTPS_RSA_des));
		props.putValue(this,"com.syrorio.srv.https.listen_rsa_admin",String.valueOf(m_listen_HTTPS_RSA_admin));

		props.putValue(this,"com.syrorio.srv.https.listen_dsa",String.valueOf(m_listen_HTTPS_DSA_rt));
		props.putValue(this,"com.syrorio.srv.https.listen_dsa_rt",String.valueOf(m_listen_HTTPS_DSA_rt));
		props.putValue(this,"com.syrorio.srv.https.listen_dsa_des",String.valueOf(m_listen_HTTPS_DSA_des));
		props.putValue(this,"com.syrorio.srv.https.listen_dsa_admin",String.valueOf(m_listen_HTTPS_DSA_admin));


		// keys for Accelerator
		props.putValue(this,"com.syrorio.srv.https.accelerator",String.valueOf(m_pkcs11));
		// String.valueOf on a null vendor stores the four-character text "null", not an absent
		// value.
		props.putValue(this,"com.syrorio.srv.https.accelerator.vendor",String.valueOf(m_pkcs11_vendor));
		props.putValue(this,"com.syrorio.srv.https.accelerator.slot",String.valueOf(m_pkcs11_slot));
		props.putValue(this,"com.syrorio.srv.https.accelerator.pin",String.valueOf(m_pkcs11_pin));
		

                // Registration comes last, after every value above has been written into props.
                props.registerObserver(this);			// register as observer to these changes 
                return props;	

	}

	// -----------------------------------------------------------------
	//		Installation information
	// -----------------------------------------------------------------
	
	/**
	 *	Get installation specific version information.
	 *
	 */
	public String   getVersion()
	{
		return g_version;
	}

	// -----------------------------------------------------------------
	//		AgiHttpd implementation
	// -----------------------------------------------------------------

	/**
	 *	Accesses the tree class loader manager.
	 *
	 *	@see AgiClassLoaderMgr
	 *	@return class loader manager
	 *
	 */
	public AgiClassLoaderMgr getTreeLoaderMgr()
	{
		return m_treeLoaderMgr;
	}

	/**
	 *	Accesses the package class loader manager.
	 *
	 *	@see AgiClassLoaderMgr
	 *	@return class loader manager
	 *
	 */
	public AgiClassLoaderMgr getPackageLoaderMgr()
	{
		return m_packageLoaderMgr;
	}

	/**
	 *	Accesses the jar class loader manager.
	 *
	 *	@see AgiClassLoaderMgr
	 *	@return class loader manager
	 *
	 */
	public AgiClassLoaderMgr getJarLoaderMgr()
	{
		return m_jarLoaderMgr;
	}

	/**
	 *	Accesses the page class loader manager.
	 *
	 *	@see AgiClassLoaderMgr
	 *	@return class loader manager
	 *
	 */
	public AgiClassLoaderMgr getPageLoaderMgr()
	{
		return m_pageLoaderMgr;
	}

	/**
	 *	Accesses the class loader manager associated with the raw filesystem.
	 *
	 *	@see AgiClassLoaderMgr
	 *	@return class loader manager
	 *
	 */
	public AgiClassLoaderMgr getFilesystemLoaderMgr()
	{
		return m_filesystemLoaderMgr;
	}

	/**
	 *	Accesses the default session.
	 *
	 *	@return session
	 *
	 */
	public AgiSession getSession()
	{
		return m_defaultSession;
	}

	/**
	 *	Looks up a session by its ID, first in the session manager and
	 *	then through AgSessionID.
	 */
	public AgiSession getSessionFromID
		(
		String sessionId
		)
	{
		AgiSession sess = null;
		// The session manager may be absent. In that case, or when it does not know the ID, the
		// lookup falls through to AgSessionID, and the result can still be null.
		if (m_sessmgr != null) {
			sess = (AgiSession)m_sessmgr.getSession(sessionId);
		}
		if (sess == null) {
			sess = AgSessionID.findSession(sessionId);
		}
		return sess;
	}
	
	/**
	 *	Get EJBSession reference based on LoginContext.
	 *
	 *	@return EJBSession, or null if the context is not an AgLoginContext
	 *
	 */
	public AgiSession getEJBSession(LoginContext lc)
	{
		try
		{
			// A context that is not an AgLoginContext gives null instead of an exception. A null
			// lc passes the cast and is handed to EJBSession as null.
			return new EJBSession(this,(AgLoginContext)lc);
		}
		catch(ClassCastException x)
		{
			return null;
		}
	}

	/**
	 *	Get EJBSession reference based on java.security.Principal.
	 *
	 *	@return EJBSession, or null if the principal is not an AgUser
	 *
	 */
	public AgiSession getEJBSession(Principal principal)
	{
		try
		{
			// A principal that is not an AgUser gives null. A null principal passes the cast and
			// reaches EJBSession as null.
			return new EJBSession(this,(AgUser)principal);
		}
		catch(ClassCastException x)
		{
			return null;
		}
	}

}
