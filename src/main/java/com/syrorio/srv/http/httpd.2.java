package com.syrorio.srv.http;
import com.syrorio.jbroker.api.PortableServer.POA;
import com.syrorio.jbroker.api.security.CSIv2.Authenticator;
import com.syrorio.orb.api.AgiOrbPlatform;
import com.syrorio.rt.util.AgTimerManager;
import com.syrorio.rt.util.AgiTimerHandler;
import com.syrorio.rt.util.AgoServerPortInfo;
import com.syrorio.rt.util.Misc;
import com.syrorio.service.api.AgiServiceSubject;
import com.syrorio.service.srv.NtSvcShutdownCtrl;
import com.syrorio.shr.http.HttpTokenList;
import com.syrorio.shr.util.PropertyMonitoring;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.ambry.PropertiesHelper;
import com.syrorio.srv.api.AgiCsiv2SecurityPolicyMgr;
import com.syrorio.srv.api.AgiHttpd;
import com.syrorio.srv.api.AgiLoginContextStack;
import com.syrorio.srv.api.AgiSessBeanRecoveryMgr;
import com.syrorio.srv.api.AgiSilverServer;
import com.syrorio.srv.api.AgiThreadPool;
import com.syrorio.srv.cl.AgoFilesystemLoaderMgr;
import com.syrorio.srv.cl.AgoJarLoaderMgr;
import com.syrorio.srv.cl.AgoPackageLoaderMgr;
import com.syrorio.srv.cl.AgoPageLoaderMgr;
import com.syrorio.srv.cl.AgoTreeLoaderMgr;
import com.syrorio.srv.cluster.AgoClusterEnv;
import com.syrorio.srv.cluster.AgoServer;
import com.syrorio.srv.cluster.AgoSilverServerCallback;
import com.syrorio.srv.daemon.DaemonProperties;
import com.syrorio.srv.dbutil.AgVerbosePrintWriter;
import com.syrorio.srv.resources.AgContentCache;
import com.syrorio.srv.resources.AgDirectoryListResource;
import com.syrorio.srv.resources.AgUserManager;
import com.syrorio.srv.resources.HTTPResource;
import com.syrorio.srv.resources.ResourceStore;
import com.syrorio.srv.resources.ResourceStoreManager;
import com.syrorio.srv.trans.AgoRemoteUserTransaction;
import java.io.File;
import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Holds the server daemon's configuration defaults and runtime state: the HTTP and HTTPS listeners
 * per role, cluster and load-balancer timers, the external JMS server process, security realms and
 * content cache settings.
 */
public class httpd implements AgiHttpd, Runnable, PropertyMonitoring, Cloneable, AgiTimerHandler, AgiSilverServer,
        AgiServiceSubject {
    /**
     * Hashtable rejects null keys and null values, so every agent and server put here must be
     * non-null.
     */
    private Hashtable m_agentToServerMap = new Hashtable();
    /**
     * This is static, so one console is shared by every httpd instance, including copies made
     * through Cloneable, unlike the per-instance m_ fields.
     */
    private static HttpdConsole g_console = null;

    // class loader managers
    private AgoTreeLoaderMgr m_treeLoaderMgr;
    private AgoPackageLoaderMgr m_packageLoaderMgr;
    private AgoJarLoaderMgr m_jarLoaderMgr;
    private AgoPageLoaderMgr m_pageLoaderMgr;
    private AgoFilesystemLoaderMgr m_filesystemLoaderMgr;

    /**
     * Static, so the flag is shared by all instances in the JVM rather than reset for each new
     * httpd.
     */
    private static boolean g_initializedAGC = false;
    // check the database schema
    private boolean m_checkDBSchema = true;
    // exit the server if databases are not synchronized
    private boolean m_exitIfDBsNotSynced = true;
    // run start agents
    private boolean m_runStartAgents = true;
    // ambry thread
    AmbryThread m_ambryThread = null;
    // version
    private String m_software = "SilverStream/3.0";
    // server sockets
    private ServerSocket m_socket_rt = null;
    private ServerSocket m_socket_des = null;
    private ServerSocket m_socket_admin = null;
    // logger
    private Logger m_logger = null;

    private String m_silvermasterCatalog = "Silvermaster";
    // timers
    private AgTimerManager m_timer = null;
    private AgTimerManager m_agenttimer = null;
    private AgTimerManager m_resulttimer = null;
    // pool
    private ClientPool m_pool = null;
    // session manager
    private SilverSessionManager m_sessmgr = null;
    // http/https
    private boolean m_listen_HTTP_rt = true;
    private boolean m_listen_HTTP_des = true;
    private boolean m_listen_HTTP_admin = true;
    private boolean m_listen_HTTPS_RSA_rt = true;
    private boolean m_listen_HTTPS_RSA_des = true;
    private boolean m_listen_HTTPS_RSA_admin = true;
    private boolean m_listen_HTTPS_DSA_rt = true;
    private boolean m_listen_HTTPS_DSA_des = true;
    private boolean m_listen_HTTPS_DSA_admin = true;
    // RMI/IIOP
    private boolean m_listen_RMI_IIOP = true;
    // listeners
    private HttpListener m_listener_rt = null;
    private HttpListener m_listener_des = null;
    private HttpListener m_listener_admin = null;
    private HttpsListener m_listener_rsa_rt = null;
    private HttpsListener m_listener_rsa_des = null;
    private HttpsListener m_listener_rsa_admin = null;
    private HttpsListener m_listener_dsa_rt = null;
    private HttpsListener m_listener_dsa_des = null;
    private HttpsListener m_listener_dsa_admin = null;
    // listener count
    private int m_listenerCount = 0;
    // PKCS11
    private boolean m_pkcs11 = false;
    private String m_pkcs11_vendor = null;
    private int m_pkcs11_slot = 0;
    private String m_pkcs11_pin = "SSSW";
    // identifier
    private String m_identifier = null;
    // statistics
    private httpdStatistics m_statistics = null;
    // properties
    private DaemonProperties m_props = null;
    private PropertiesHelper m_propsHelper = null;
    private boolean m_tracep = false;
    private boolean m_keep = true;
    private String m_logger_class = null;
    private File m_root_dir = null;
    private File m_space_dir = null;
    private String m_host_address = null;
    private String[] m_host_addresses = null;
    private String m_host = null;
    private String m_defhost = null;
    /**
     * The runtime, designer and admin HTTP roles all default to the same port, so they share one
     * listening port unless configuration sets them apart.
     */
    private int m_http_port_rt = 8001;
    private int m_http_port_des = 8001;
    private int m_http_port_admin = 8001;
    /**
     * The HTTPS roles likewise all default to the standard port 443 for both the RSA and DSA
     * listeners.
     */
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
    private int m_sessionSupport = 3;
    private String m_DefaultSecurityAuthority = null;
    private String m_DefaultSecurityRealm = null;
    private boolean m_bypassPutableCheck = false;
    private int m_loader_debug = 0;
    private int m_agent_debug = 0;
    private int m_mail_debug = 0;
    private boolean m_echoRequest = false;
    /**
     * If these are read as milliseconds, 1200000 is 20 minutes for requests and connections, and
     * 300000 below is 5 minutes for sessions.
     */
    private int m_request_time_out = 1200000;
    private int m_connection_time_out = 1200000;
    private int m_session_time_out = 300000;
    private int m_client_priority = Thread.NORM_PRIORITY;
    /**
     * Thread.MAX_PRIORITY is 10, the highest value Thread.setPriority accepts.
     */
    private int m_listener_highpriority = Thread.MAX_PRIORITY;
    /**
     * 3 falls between Thread.MIN_PRIORITY (1) and Thread.NORM_PRIORITY (5), so low-priority
     * listeners run below normal client threads.
     */
    private int m_listener_lowpriority = 3;
    private int m_client_bufsize = 8192;
    private boolean m_sensitivity = true;
    private HTTPResource m_root = null;
    private String m_url = null;
    private boolean m_runFulcrum = false;
    // run state
    private static final int INITIALIZING = 0;
    /**
     * The run states are numbered in lifecycle order, from INITIALIZING (0) to FINISHED (5), and
     * m_runState starts at INITIALIZING.
     */
    private static final int RUNNING = 1;
    private static final int DEACTIVATING = 2;
    private static final int DEACTIVATED = 3;
    private static final int FINISHING = 4;
    private static final int FINISHED = 5;
    // jms startup
    private static final int JMQSERV_RUNNING = 0;
    private static final int JMQSERV_NOT_RUNNING = 1;
    private static final int JMQSERV_PORT_IN_USE = 2;
    /**
     * Each of these pieces starts with a space so it can be appended directly onto a command line
     * string without adding a separator.
     */
    private static final String JMQ_SERVER_CLASS = " com.syrorio.jms.server.JMSServer";
    private static final String JMQ_JMQ_DEBUG = " -DJMQDebug=true";
    private static final String JMQ_ORB_DEBUG = " -DORBDebug=true";
    private static final String JMQSERV_STOP = "jmqserv -stop";
    private static final String JMQ_CLOUDSCAPE_HOME = " -Dcloudscape.system.home=";
    /**
     * Together with JMQ_RETRY_COUNT this caps the wait for the JMS server: 120 tries at 250 each
     * is 30000, so 30 seconds if the unit is milliseconds.
     */
    private static final int JMQ_WAIT_TIME = 250;
    private static final int JMQ_RETRY_COUNT = 120;
    private static boolean g_shutdownJMQ = false;
    private static Process g_jmq_process = null;
    private static StreamConsumer g_startInputStrCsr = null;
    private static StreamConsumer g_startErrStrCsr = null;
    private static StreamConsumer g_stopInputStrCsr = null;
    private static StreamConsumer g_stopErrStrCsr = null;
    // run state
    private int m_runState = INITIALIZING;
    // is server restarting
    private boolean m_restarting = false;
    // is upgrade done
    private boolean m_upgradeDone = false;
    
    // user manager
    private AgUserManager m_userManager = null;
    // login context
    private AgiLoginContextStack m_currentLoginContextStack = null;
    // authenticator
    private Authenticator m_authenticator = null;
    // csiv2 security policy manager
    private AgiCsiv2SecurityPolicyMgr m_securityPolicyMgr = null;
    
    // filesystem resources
    private ResourceStoreManager m_manager = null;
    private File m_root_repository = null;

    private ResourceStore m_root_store = null;

    private String m_root_name = null;
    private String m_globalContextURL = "file:/SilverStream/Resources/";
    private int m_resultBufferCount = 20;
    private String m_docurl = null;
    private String[] m_publicMethods = {"GET", "HEAD", "PUT", "POST", "LINK", "UNLINK", "DELETE", "OPTIONS"};
    private HttpTokenList m_publicHeader = null;

    // database pools min/max size
    private int m_minDBConnections;
    private int m_maxDBConnections;
    // database populate poll interval
    private int m_popPollInterval = 0;
    // list of servers to poll for populates
    private Vector m_popPollServers = null;
    // record timestamps
    private boolean m_recordTimestamps = false;
    // jms server launch support
    private boolean m_jms_server_launch = false;
    private int m_jms_serv_start_wait = 6000;
    private String m_jms_serv_options;
    // SQL debug flag
    private int m_sql_debug = 0;
    // jms debug flag
    private int m_jms_debug = 0;
    // invocation context debug flag
    private int m_invctx_debug = 0;
    // release resources for invocation contexts
    private boolean m_invctx_rel_res =true;
    // database connection debug flag
    private int m_dbconn_debug = 0;
    // maximum rows in result sets
    private int m_resultMaxRows = -1;
    // results timeout interval
    private int m_resultTimeout = 0;
    // JDBC ping interval in seconds
    private int m_jdbcConnPingInterval = 3600;
    // default encoding
    private String m_defaultEncoding = null;
    private static boolean g_allowCreateOnPost = false;
    // default HTTP ports
    public static final int DEFAULT_HTTP_PORT = 80;
    /**
     * -1 lies outside the valid TCP port range of 0 to 65535, so it can never be mistaken for a
     * real port number, unlike DEFAULT_HTTP_PORT.
     */
    public static final int DEFAULT_HTTP_PORT_VALUE = -1;

    public static final int DEFAULT_HTTPS_PORT = 443;
    // load balancer/cluster environment
    private int m_serverWeight = 1;
    private AgoLBCallback m_LB = null;
    int m_lbPort;
    String m_lbName;
    private Object m_lbConnectTimer = null;
    private Object m_lbSleepTimer = null;
    private Object m_lbNotifyTimer = null;
    private int m_lbTryCount = 0;
    private int m_lbSleepCount = 0;
    private AgoClusterEnv m_clusterEnv = null;
    private AgoServer m_server;
    private AgTimerManager m_clusterTimerMgr = null;
    /**
     * These keys tell the connect, sleep and notify cluster timers apart, so they must stay
     * distinct from one another.
     */
    private static final Integer g_ClusterConnectTimer = Misc.ONE;
    private static final Integer g_ClusterSleepTimer = Misc.TWO;
    private static final Integer g_ClusterNotifyTimer = Misc.THREE;
    
    private String m_serverName = null;
    // Content Cache Settings
    private AgContentCache m_contentCache = null;
    private boolean m_contentCacheEnabled = true;
    /**
     * 128*1024 is 131072 bytes per cached item held in memory, and 4*1024*1024 below is 4194304
     * bytes for the whole memory cache.
     */
    private int m_contentCacheMemoryMaxContentSize = 128*1024; // 128K
    private int m_contentCacheMemoryMaxSize = 4*1024*1024; // 4M
    private String m_contentCacheDiskDirectory = "ContentCache";
    private int m_contentCacheDiskMaxContentSize = 2097158;
    /**
     * This limit is decimal: 20000000 bytes is a little under 20*1024*1024 = 20971520.
     */
    private int m_contentCacheDiskMaxSize = 20000000; // 20M

    private boolean m_disableDirListing = false;

    AgoSilverServerCallback m_callback;
    int m_clusterID = -1;
    private ServerSession m_defaultSession;
    private static boolean g_fulcrumHackInUse = false;
    
    private String m_jdbcLogFile;
    private String m_platformMetaFile;
    private String m_orbPlatformMetaFile;
    private String m_orbKey;
    private String m_nameSpaceMetaFile;
    //SilverServer Name Service Port
    private static final int DEFAULT_NAMESERVICE_PORT = 54890;
    private int m_srvNameServicePort = DEFAULT_NAMESERVICE_PORT;
    //SRV IIOP SSL port range
    //Start port, -1 if not set
    private int m_srvIiopSslPortMin = -1;
    //End port, -1 if not set
    private int m_srvIiopSslPortMax = -1;
    
    private AgiOrbPlatform m_orbPlatform;
   
    private AgVerbosePrintWriter m_vout;
    
    /**
     * Despite the m_ prefix this is static, so boot completion is recorded once for the whole
     * class, not per instance.
     */
    private static boolean m_bootSequenceComplete = false;
	private static NtSvcShutdownCtrl m_shutdownCtrl=null;
    private static boolean g_pvDBverbose = false;
    // rmi/iiop
    private AgoRMIServer m_remoteServer;
    private AgoRemoteUserTransaction m_remoteTrans;
    // directory list resource
    private AgDirectoryListResource m_directoryListResource;
    // UUID
    private String m_UUID;
    // POA
    private POA m_rootPOA;
    // server POA
    private org.omg.PortableServer.POA m_serverPOA;
    // transaction POA
    private org.omg.PortableServer.POA m_transPOA;
	// session POA
	protected org.omg.PortableServer.POA m_sessPOA;
    //SSL enabled
    private boolean m_rmi_IIOP_SSL;
    // Cloudscape database's RMI JDBC listener  
    private boolean m_startCloudscapeDatabaseRMIJDBCListener = true;
    private int m_cloudscapeRMIJDBCListenerPort = -1;
    // AgoMemoryUsageMonitor
    private AgoMemoryUsageMonitor m_memoryUsageMonitor;
    // recovery manager
    private AgiSessBeanRecoveryMgr m_recoveryMgr;

    private static boolean g_bStartMessage = false;

    // pairs of client security realm and CSIv2 security realm
    private static final String[] g_clientToCsiv2RealmMap =
        {        
        "SSSW",      "default",
        "NT",        "default",
        "LDAP",      "default",
        "NISPLUS",   "default",
        "SYS",       "default",
        "CERT",      "certificate"
        };
    
    // Used to translate a CSIv2 security realm to the corresponding
    // server security realm ('certificate' maps to 'CERT')
	private static final String[] g_csiv2ToServerRealmMap =
		{        
		"certificate", "CERT",
		};
    /**
     * Both verifiers are built when the object is created, so they are never null for any
     * instance.
     */
    private HostnameTrustVerifier m_trustedClients = new HostnameTrustVerifier("Client");
    private HostnameTrustVerifier m_trustedServers = new HostnameTrustVerifier("Server");
    private static final int RESERVED_SECURE_PORTS = 1; 
    private int m_reservedSecurePort = 0;
    private AgoServerPortInfo[] m_serverPortInfo; 
    private Map m_serverNameServicePorts;
    private AgiThreadPool m_servletBackgroundThreadPool;
    private int m_servletBackgroundThreadsMax = 10;

    /**
     * Creates and starts the daemon timer manager used for cluster events.
     */
    private void initializeClusterEventManager()
    {
        m_clusterTimerMgr = new AgTimerManager("HTTPD Cluster Timer Manager");
        // Daemon status is set before start() because a thread's daemon flag cannot be changed
        // once it is running; as a daemon, this timer does not keep the JVM alive when the other
        // threads end.
        m_clusterTimerMgr.setDaemon(true);
        m_clusterTimerMgr.start();        
   
    }    
    
}
