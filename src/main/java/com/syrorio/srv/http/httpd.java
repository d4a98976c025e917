/*
 * Implements the HTTP server daemon and the server core around it. main builds one static httpd,
 * loads the system properties into a DaemonProperties and calls initialize, which runs a fixed
 * boot sequence: registry, properties, databases and the merged stored properties, certificates,
 * sockets, ORB, transactions, content cache, resources, users, logger, timers, security, remote
 * objects, EJB containers, mail, cluster and business objects. It ends by setting the run state to
 * running. run starts every listener, joins them and then calls cleanup, which tears down in a
 * fixed order and either exits for a restart or marks the server finished. propertyChanged applies
 * live property edits and rejects the ones that need a restart. The cluster code keeps m_callback
 * to the cache manager and uses timer-driven retries to reach the load balancer.
 */
package com.syrorio.srv.http;

import com.phaos.SSL.SSLCertificate;
import com.syrorio.cachemgr.srv.AgiCacheMgrAdmin;
import com.syrorio.db.util.AgDBMSPlatformMgr;
import org.omg.PortableServer.POA;
import com.syrorio.jbroker.api.cluster.ClusterPolicyValue;
import com.syrorio.jbroker.api.security.CSIv2.Authenticator;
import com.syrorio.jbroker.api.security.CSIv2.SecurityCurrent;
import com.syrorio.jbroker.api.security.CipherSuite;
import com.syrorio.jbroker.api.transport.TCPAddress;
import com.syrorio.jms.core.MessageBroker;
import com.syrorio.orb.api.AgiORBPlatformMgr;
import com.syrorio.orb.api.AgiOrbInit;
import com.syrorio.orb.api.AgiOrbPlatform;
import com.syrorio.orb.api.OrbNotSupportedException;
import com.syrorio.orb.util.AgoOrbPlatformMgr;
import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.rt.ejb.AgiRemoteUserTransaction;
import com.syrorio.rt.jndi.AgInitCtxFactoryBuilder;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.AgRingBuffer;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgTimerManager;
import com.syrorio.rt.util.AgiRemoteServer;
import com.syrorio.rt.util.AgiStatistics;
import com.syrorio.rt.util.AgiTimerHandler;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoClientPKCS12Info;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rt.util.AgoServerPortInfo;
import com.syrorio.rt.util.ByteBufferInputStream;
import com.syrorio.rt.util.ByteBufferOutputStream;
import com.syrorio.rt.util.MetaDataParser;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.UUID;
import com.syrorio.rt.util.UtilStrings;
import com.syrorio.rts.adminclient.AgAdmin;
import com.syrorio.rts.rtsutil.DBRegistry;
import com.syrorio.rts.rtsutil.POP3User;
import com.syrorio.service.api.AgiServiceSubject;
import com.syrorio.service.srv.NtSvcShutdownCtrl;
import com.syrorio.shr.ejb2.util.AgoEJB2Debug;
import com.syrorio.shr.http.HttpFactory;
import com.syrorio.shr.http.HttpTokenList;
import com.syrorio.shr.util.AgCipherSuitesSingleton;
import com.syrorio.shr.util.AgCrypto;
import com.syrorio.shr.util.PropertyMonitoring;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryDeadConnectionPinger;
import com.syrorio.srv.ambry.AmbryException;
import com.syrorio.srv.ambry.AmbryInternalException;
import com.syrorio.srv.ambry.AmbryResult;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.ambry.AmbryThreadLog;
import com.syrorio.srv.ambry.AmbryThreadPool;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.ambry.DBXFailedInitialization;
import com.syrorio.srv.ambry.DBXFailedToConnect;
import com.syrorio.srv.ambry.Debug;
import com.syrorio.srv.ambry.PropertiesHelper;
import com.syrorio.srv.api.AgiClassLoaderMgr;
import com.syrorio.srv.api.AgiCluster;
import com.syrorio.srv.api.AgiCsiv2Info;
import com.syrorio.srv.api.AgiCsiv2SecurityPolicyMgr;
import com.syrorio.srv.api.AgiDatabase;
import com.syrorio.srv.api.AgiHttpd;
import com.syrorio.srv.api.AgiHttpdStatistics;
import com.syrorio.srv.api.AgiLogger;
import com.syrorio.srv.api.AgiLoginContextStack;
import com.syrorio.srv.api.AgiMemoryUsageNotification;
import com.syrorio.srv.api.AgiServer;
import com.syrorio.srv.api.AgiSessBeanRecoveryMgr;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.api.AgiSilverServer;
import com.syrorio.srv.api.AgiThreadPool;
import com.syrorio.srv.api.AgoCacheMgrCommException;
import com.syrorio.srv.busobj.DSOObjectHolder;
import com.syrorio.srv.busobj.MailPoller;
import com.syrorio.srv.busobj.ObjectHolder;
import com.syrorio.srv.busobj.PvBusinessObject;
import com.syrorio.srv.cl.AgoFilesystemLoaderMgr;
import com.syrorio.srv.cl.AgoJarLoaderMgr;
import com.syrorio.srv.cl.AgoPackageLoaderMgr;
import com.syrorio.srv.cl.AgoPageLoaderMgr;
import com.syrorio.srv.cl.AgoTreeLoaderMgr;
import com.syrorio.srv.cluster.AgClusterMgr;
import com.syrorio.srv.cluster.AgoCacheMgrConnectException;
import com.syrorio.srv.cluster.AgoCluster;
import com.syrorio.srv.cluster.AgoClusterEnv;
import com.syrorio.srv.cluster.AgoServer;
import com.syrorio.srv.cluster.AgoSilverServerCallback;
import com.syrorio.srv.commandshell.AgCommandShell;
import com.syrorio.srv.compctx.AgInvocationCtxMgrFactory;
import com.syrorio.srv.connector.AgConnectorPoolSystemManager;
import com.syrorio.srv.daemon.DaemonProperties;
import com.syrorio.srv.daemon.ServerHandler;
import com.syrorio.srv.daemon.ServerHandlerInitException;
import com.syrorio.srv.dbpool.AgJDBCPoolSystemManager;
import com.syrorio.srv.dbutil.AgVerbosePrintWriter;
import com.syrorio.srv.dbutil.CertificateHelper;
import com.syrorio.srv.dbutil.JDBCDriverNotFound;
import com.syrorio.srv.dbutil.MalformedDBEnvException;
import com.syrorio.srv.dbutil.PvDBMeta;
import com.syrorio.srv.dbutil.PvDatabase;
import com.syrorio.srv.dbutil.dbEnv;
import com.syrorio.srv.dispatchermgr.AgoDispatcherMgr;
import com.syrorio.srv.ejb.AgoEJBContainer;
import com.syrorio.srv.ejb2.base.AgoEJB2Container;
import com.syrorio.srv.ejb2.csiv2.AgoCsiv2Info;
import com.syrorio.srv.ejbutil.AgoSessBeanRecoveryMgr;
import com.syrorio.srv.fulltextsearch.FullTextHelper;
import com.syrorio.srv.fulltextsearch.FullTextIndexer;
import com.syrorio.srv.jms.AgJbrokerMQResourceAdapter;
import com.syrorio.srv.jndi.LDAPCtx;
import com.syrorio.srv.jndi.NisPlusCtx;
import com.syrorio.srv.loadmgr.AgoLoadMgr;
import com.syrorio.srv.loadmgr.AgoLoadMgrGroup;
import com.syrorio.srv.resourcepool.trans.AgInvCtxEventProducer;
import com.syrorio.srv.resources.AgContentCache;
import com.syrorio.srv.resources.AgDirectoryListResource;
import com.syrorio.srv.resources.AgDirectoryResource;
import com.syrorio.srv.resources.AgServerURLStreamHandlerFactory;
import com.syrorio.srv.resources.AgTimestampResource;
import com.syrorio.srv.resources.AgUserManager;
import com.syrorio.srv.resources.AgWebbaseResource;
import com.syrorio.srv.resources.ErrorLogResource;
import com.syrorio.srv.resources.HTTPResource;
import com.syrorio.srv.resources.InvalidResourceException;
import com.syrorio.srv.resources.Resource;
import com.syrorio.srv.resources.ResourceStore;
import com.syrorio.srv.resources.ResourceStoreHolder;
import com.syrorio.srv.resources.ResourceStoreManager;
import com.syrorio.srv.resources.SecurityResource;
import com.syrorio.srv.rm.FactoryManagerException;
import com.syrorio.srv.security.AgLoginConfig;
import com.syrorio.srv.security.AgLoginContext;
import com.syrorio.srv.security.AgPrincipal;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.security.AgoCsiv2Authenticator;
import com.syrorio.srv.security.AgoCsiv2SecurityPolicyMgr;
import com.syrorio.srv.security.AgoLoginContextStack;
import com.syrorio.srv.security.AnonUser;
import com.syrorio.srv.security.NTSystem;
import com.syrorio.srv.security.UserHelper;
import com.syrorio.srv.sql.AgConnection;
import com.syrorio.srv.sql.AgConnectionFactory;
import com.syrorio.srv.sql.Informix.Cloudscape.CloudscapeHelper;
import com.syrorio.srv.trans.AgTransactionManager;
import com.syrorio.srv.trans.AgoRemoteUserTransaction;
import com.syrorio.srv.trans.TransactionManagerException;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.security.Principal;
import java.sql.SQLException;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import javax.jms.JMSException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.spi.NamingManager;
import javax.rmi.CORBA.Tie;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.LoginContext;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;
import org.omg.CORBA.ORB;
import org.omg.CORBA.Policy;
import org.omg.CORBA.SystemException;
import org.omg.PortableServer.IdAssignmentPolicyValue;
import org.omg.PortableServer.LifespanPolicyValue;
import org.omg.PortableServer.Servant;

/**
 * Holds the property key names the server reads, plus server-wide static state shared by every
 * httpd instance in the JVM.
 *
 * Holds the server daemon's configuration defaults and runtime state: the HTTP and HTTPS listeners
 * per role, cluster and load-balancer timers, the external JMS server process, security realms and
 * content cache settings.
 *
 * HTTP server daemon. It sets up logging, users, databases, resources and timers, and opens the
 * HTTP and HTTPS listeners.
 *
 * HTTP Management Object
 *
 * The HTTP server daemon. It owns the plain HTTP listeners, up to six HTTPS listeners (RSA and
 * DSA, each for rt, des and admin), and a run state that moves through activate, deactivate and
 * shutdown.
 *
 * Server core. It starts and stops per-database services (EJB containers, business objects,
 * resource adapters, J2EE applications, mail polling) and forwards cache invalidations to the
 * cluster through m_callback.
 */
public class httpd
  implements AgiHttpd, Runnable, PropertyMonitoring,
	     Cloneable, AgiTimerHandler, AgiSilverServer, AgiServiceSubject
{

    // ////////////////////////////////////////////////////////////
    // Constant Fields
    // ////////////////////////////////////////////////////////////

    public static String g_authorization = "@#$#@%%!!^$!";

    /**
     * When this is non-null, shutdown first asks AgServiceStopper to stop the named service and
     * returns if that succeeds, and initialize skips creating the interactive command shell.
     * forceShutdown also reads it to choose between the service shutdown kernel and a plain
     * shutdown.
     */
    private String windowsServiceName = null;

    /**
     * forceShutdown sets this to true before it drives shutdown through NtSvcShutdownCtrl. That
     * stops shutdown from handing the request back to the Windows service stopper a second time.
     */
    private boolean shutdownByWindowsSCM = false;

    /**
     * Must be called before initialize, because initialize reads windowsServiceName to decide
     * whether the command shell is created.
     */
    protected void setWindowsServiceName(String winServiceName) {
	windowsServiceName = winServiceName;
    }

    /**
     * propertyChanged increments this first, before it looks at the property name, so the count
     * rises on every notification, including rejected and unknown names. Callers can compare two
     * readings to see whether any change notice arrived in between.
     */
    private int m_propsVersion = 0;

    public int getPropsVersion() {
	return m_propsVersion;
    }

    /**
     * The tis and tos settings mirror each other: each has an on/off flag, a maximum length and a
     * hex switch. By default both are off, with length 0 and no hex. Change both groups together
     * to keep them symmetric.
     */
	// TIS and TOS vars
    private boolean m_tisFlag = false;
    /**
     * These field initializers are overwritten in initializeProperties, where a missing tisMaxLen
     * or tosMaxLen property gives 1024, not 0.
     */
    private int m_tisMaxLen   = 0;
    private boolean m_tisHex  = false;
    private boolean m_tosFlag = false;
    private int m_tosMaxLen   = 0;
    private boolean m_tosHex  = false;

    /**
     * When this is true at the end of initialize, System.out and System.err are both replaced by
     * one AgRingBuffer built from m_rbMaxLen, m_rbMaxFiles and m_rbOutputDir. All console output
     * printed after that point goes to files in that directory.
     */
    private boolean m_rbFlag = false;
    /**
     * The defaults 2 and 5 stay in effect unless com.syrorio.srv.http.rbMaxLen and rbMaxFiles are
     * set.
     */
    private int m_rbMaxLen = 2;
    private int m_rbMaxFiles = 5;
    /**
     * initializeProperties fills this from com.syrorio.srv.http.rbOutputDir and falls back to
     * AGC.getTempDirectory().
     */
    private String m_rbOutputDir = null;

    /**
     * These values are read once, in initializeProperties. propertyChanged has no branch for them,
     * so a live change reaches none of these getters until the properties are read again.
     */
    public boolean getTisFlag(){ return m_tisFlag; }
    public int getTisMaxLen(){ return m_tisMaxLen; }
    public boolean getTisHex(){ return m_tisHex; }
    public boolean getTosFlag(){ return m_tosFlag; }
    public int getTosMaxLen(){ return m_tosMaxLen; }
    public boolean getTosHex(){ return m_tosHex; }

    /**
     * Static and null until assigned, so every instance shares one value.
     */
   // Version for obtaining current version on the fly.
    private static String g_version = null;

    /**
     * handleConnection(Socket, AgLoginContext, boolean) compares m_client_CertReqLevel with the
     * literals 2, 5 and 6 instead of these names. Levels up to AUTO accept every connection.
     * AUTO_CA and CA need a valid certificate. USER and USER_ANON also need a login context, and
     * USER_ANON then logs that context out.
     */
    public static final int CLIENT_CERT_NONE = 0;
    public static final int CLIENT_CERT_REQUESTED = 1;
    public static final int CLIENT_CERT_AUTO = 2;
    public static final int CLIENT_CERT_AUTO_CA = 3;
    public static final int CLIENT_CERT_CA = 4;
    public static final int CLIENT_CERT_USER = 5;
    public static final int CLIENT_CERT_USER_ANON = 6;
	
    /**
     * Cryptographic Accelerator property
     */
    public static final String PROP_HTTPS_ACCELERATOR = "com.syrorio.srv.https.accelerator";
    /**
     * initializeProperties reads the four accelerator keys into the m_pkcs11 fields, and every
     * HttpsListener receives the vendor, slot and pin. propertyChanged rejects changes to them
     * while the server is running.
     */
    public static final String PROP_HTTPS_ACCELERATOR_VENDOR = "com.syrorio.srv.https.accelerator.vendor";
    public static final String PROP_HTTPS_ACCELERATOR_SLOT = "com.syrorio.srv.https.accelerator.slot";
    public static final String PROP_HTTPS_ACCELERATOR_PIN = "com.syrorio.srv.https.accelerator.pin";

    // Server properties
    //
    public static final String SERVER_SOFTWARE_P      = "com.syrorio.srv.server";
    /**
     * Every key here sits under "com.syrorio.srv." except ROOT_P, which sits under
     * "com.syrorio.dbboot.resrc.". Changing a string changes the key, so settings stored under the
     * old name would no longer match.
     */
    public static final String HOST_P                 = "com.syrorio.srv.host";
    public static final String ROOT_P                 = "com.syrorio.dbboot.resrc.rootdir";
    public static final String SPACE_P                = "com.syrorio.srv.space";
    /**
     * This is the legacy single-port key. initializeProperties uses it as the fallback for both
     * the runtime port and the admin port when their specific keys are absent or -1.
     */
    public static final String PORT_P                 = "com.syrorio.srv.port";
    public static final String PORT_RT_P      	      = "com.syrorio.srv.port_rt";
    /**
     * initializeProperties never reads this key. The designer port is always copied from the admin
     * port, and mergeStoredAndLocalProperties only writes the copy back out.
     */
    public static final String PORT_DES_P     	      = "com.syrorio.srv.port_des";
    public static final String PORT_ADMIN_P   	      = "com.syrorio.srv.port_admin";
    /**
     * Legacy HTTPS key. It is the fallback for both the RSA runtime port and the RSA admin port,
     * not for the DSA ports.
     */
    public static final String HTTPS_PORT_P		  = "com.syrorio.srv.https.port";
    public static final String HTTPS_PORT_RSA_RT_P    = "com.syrorio.srv.https.port_rsa_rt";
    public static final String HTTPS_PORT_RSA_DES_P   = "com.syrorio.srv.https.port_rsa_des";
    public static final String HTTPS_PORT_RSA_ADMIN_P = "com.syrorio.srv.https.port_rsa_admin";
    /**
     * Legacy fallback for the DSA runtime and admin ports. It is independent of the RSA fallback,
     * so the two key types can default to different ports.
     */
    public static final String HTTPS_DSA_PORT_P		  = "com.syrorio.srv.https.dsa_port";
    public static final String HTTPS_PORT_DSA_RT_P    = "com.syrorio.srv.https.port_dsa_rt";
    public static final String HTTPS_PORT_DSA_DES_P   = "com.syrorio.srv.https.port_dsa_des";
    public static final String HTTPS_PORT_DSA_ADMIN_P = "com.syrorio.srv.https.port_dsa_admin";
    public static final String DEBUG_ADDRESS_P        = "com.syrorio.srv.debug_address";
    public static final String TRACE_P                = "com.syrorio.srv.trace";
    public static final String KEEP_ALIVE_P           = "com.syrorio.srv.keepAlive";
    /**
     * Despite its name, this key fills m_connection_time_out, which getConnectionTimeOut returns.
     * It does not turn keep-alive on or off; KEEP_ALIVE_P does that.
     */
    public static final String KEEP_TIMEOUT_P         = "com.syrorio.srv.keep_alive.timeout";
    public static final String SESSION_TIMEOUT_P      = "com.syrorio.srv.session.timeout";
    public static final String REQUEST_TIMEOUT_P      = "com.syrorio.srv.request.timeout";
    public static final String CLIENT_PRIORITY_P      = "com.syrorio.srv.client.priority";
    /**
     * These priorities are applied to listener threads. initializeThread also starts the server's
     * AmbryThread at the high priority.
     */
    public static final String LISTENER_HIGHPRIORITY_P = "com.syrorio.srv.httplistener.highpriority";
    public static final String LISTENER_LOWPRIORITY_P = "com.syrorio.srv.httplistener.lowpriority";
    public static final String CLIENT_BUFSIZE_P       = "com.syrorio.srv.client.bufsize";
    public static final String CLIENT_DEBUG_P         = "com.syrorio.srv.client.debug";
    public static final String CLIENT_REQAUTH_P       = "com.syrorio.srv.client.reqauth";
    public static final String LOADER_DEBUG_P         = "com.syrorio.srv.loader.debug";
    public static final String AGENT_DEBUG_P          = "com.syrorio.srv.agent.debug";
    public static final String MAIL_DEBUG_P           = "com.syrorio.srv.mail.debug";
    public static final String LOGGER_P               = "com.syrorio.srv.logger";
    public static final String ROOT_STORE_P           = "com.syrorio.srv.root.store";
    public static final String ROOT_NAME_P	          = "com.syrorio.srv.root.name";
    /**
     * updateLocalProperties writes the server's local properties to the file this key names.
     * mergeStoredAndLocalProperties copies its value from the startup properties into the merged
     * set, so the file name survives the merge.
     */
    public static final String PROPS_P                = "com.syrorio.srv.propfile";
    public static final String FS_SENSITIVITY         = "com.syrorio.srv.checkSensitivity";
    public static final String DOCURL_P               = "com.syrorio.srv.docurl";
    /**
     * The value is parsed as a string array and replaces m_publicMethods outright. Clearing
     * m_publicHeader makes the next OPTIONS request rebuild the Public header from it.
     */
    public static final String PUBLIC_P               = "com.syrorio.srv.publicMethods";
    public static final String WEBBASE_ROOT_P	      = "com.syrorio.srv.http.webmaster";
    public static final String ECHO_REQUEST_P         = "com.syrorio.srv.http.echoRequest";
    /**
     * Both pool sizes are read in initializeStoredProperties with defaults of 1 and 2, and the
     * maximum is raised to the minimum when it is lower. propertyChanged rejects live changes to
     * either value.
     */
    public static final String MIN_DBCONNECTIONS_P    = "com.syrorio.srv.minDBConnections";
    public static final String MAX_DBCONNECTIONS_P    = "com.syrorio.srv.maxDBConnections";
    /**
     * The interval goes to AmbryDeadConnectionPinger both at the end of initialize and on every
     * live change, so the pinger picks up edits without a restart.
     */
    public static final String JDBC_CONN_PING_INTERVAL = "com.syrorio.srv.db.pingInterval";
    public static final String GLOBAL_CONTEXT_URL_P   = "com.syrorio.srv.globalContextURL";
    /**
     * The JDBC, DB, POP and PvDatabase keys have no "com.syrorio." prefix, so they do not share a
     * namespace with the keys around them.
     */
    public static final String JDBC_URL_P             = "Jdbc.URL";
    public static final String JDBC_URL_ATTR_P        = "Jdbc.URL.Attributes";
    public static final String JDBC_DRIVER_P          = "Jdbc.Driver";
    public static final String LOGICAL_DATASRC_KEY_P  = "Jdbc.LDSKey";
    /**
     * getDBEnvFromProps uses these two keys first. When they are absent it falls back to the
     * per-catalog values from DBRegistry, and then to the registry defaults.
     */
    public static final String DB_USER_P              = "DB.User";
    public static final String DB_PASSWD_P            = "DB.Passwd";
    public static final String DB_DRIVER_P            = "DB.Driver";
    public static final String POP_POLL_SERVERS_P     = "POP.Poll.Servers";
    public static final String POP_POLL_INTERVAL_P    = "POP.Poll.Interval";
    public static final String AMBRY_RESULT_BUFFERS_P = "com.syrorio.srv.ambry.Result.Buffers";
    public static final String JDBC_LOGGING_P         = "Jdbc.DriverManager.LogFile";
    public static final String AMBRY_TIMESTAMP_P      = "com.syrorio.srv.timestamp";
    public static final String PVDATABASE_P           = "PvDatabase";
    /**
     * When this key is true, initialize calls startJbrokerMQServer before the EJB containers are
     * created. The wait value is the number of milliseconds spawnJbrokerMQServer sleeps after
     * starting the process, and the options text is spliced unchanged into the broker's command
     * line.
     */
    public static final String JMS_SERVER_LAUNCH_P    = "com.syrorio.srv.jmsServerLaunch";
    public static final String JMS_SERV_START_WAIT_P  = "com.syrorio.srv.jmsServerStart.wait";
    public static final String JMS_SERV_OPTIONS_P     = "com.syrorio.srv.jmsServerStart.options";
    public static final String SQL_DEBUG_P            = "com.syrorio.srv.sql.debug";
    public static final String JMS_DEBUG_P            = "com.syrorio.srv.jms.debug";
    public static final String INVCTX_DEBUG_P         = "com.syrorio.srv.invctx.debug";
    public static final String INVCTX_RELEASE_RES_P   = "com.syrorio.srv.invctx.releaseRes";
    /**
     * DBCHECK turns the schema check on; it defaults to false. The other two keys are inverted:
     * NOEXITONDBCHECK=true keeps the server running after a schema mismatch, and
     * NOSTARTAGENTS=true stops the server-event listeners from being fired.
     */
    public static final String DBCHECK                = "com.syrorio.srv.dbcheck";
    public static final String NOEXITONDBCHECK        = "com.syrorio.srv.noexitondbcheck"; 
    public static final String NOSTARTAGENTS          = "com.syrorio.srv.nostartagents";

    /**
     * There is one quoteids key per database vendor, all under "com.syrorio.db." rather than
     * "com.syrorio.srv.".
     */
    public static final String SYBSQLSVR_QID_P        = "com.syrorio.db.sybasesqlserver.quoteids";
    public static final String SYBSQLANY_QID_P        = "com.syrorio.db.sybasesqlanywhere.quoteids";
    public static final String MSSQLSVR_QID_P         = "com.syrorio.db.microsoftsqlserver.quoteids";
    public static final String INFORMIXSVR_QID_P      = "com.syrorio.db.informixonlineserver.quoteids";
    public static final String ORACLESVR_QID_P        = "com.syrorio.db.oracleserver.quoteids";

    /**
     * Allow HTTP POST to be used to create documents on a put filesystem
     */
    public static final String ALLOW_CREATE_ON_POST_P = "com.syrorio.srv.allowCreateOnPost";

	/**
	 * Properties for the Listener/Acceptor framework.
	 */

	public static final String HTTP_LISTEN_P = "com.syrorio.srv.http.listen";
	/**
	 * Each role has a port key and a listen key. The listen key is read only when the matching
	 * specific port key is set; otherwise the legacy listen key is read together with the legacy
	 * port.
	 */
	public static final String HTTP_LISTEN_RT_P = "com.syrorio.srv.http.listen_rt";
	public static final String HTTP_LISTEN_DES_P = "com.syrorio.srv.http.listen_des";
	public static final String HTTP_LISTEN_ADMIN_P = "com.syrorio.srv.http.listen_admin";
	/**
	 * Unlike its neighbours this field is not final, so any class can reassign it. Readers see
	 * whatever value was assigned last.
	 */
    //Param names for this server
    /**
     * Property to be used to override the Certs Hostname when
     * figuring out which Certs to use when setting up SSL Listeners.
     */
	public static String HTTPS_LISTEN_CERT_HOSTNAME_P = "com.syrorio.srv.https.cert.hostname";
	/**
	 * Legacy listen flag for RSA HTTPS. It goes with HTTPS_PORT_P in the same way that
	 * HTTP_LISTEN_P goes with PORT_P.
	 */
	public static final String HTTPS_LISTEN_RSA_P = "com.syrorio.srv.https.listen_rsa";
	public static final String HTTPS_LISTEN_RSA_RT_P = "com.syrorio.srv.https.listen_rsa_rt";
	public static final String HTTPS_LISTEN_RSA_DES_P = "com.syrorio.srv.https.listen_rsa_des";
	public static final String HTTPS_LISTEN_RSA_ADMIN_P = "com.syrorio.srv.https.listen_rsa_admin";
	/**
	 * getServerCS reads both suite lists and parses each entry with Integer.decode, so "0x0005",
	 * "#5" and "5" all give 5, while a leading zero means octal ("010" gives 8). RSA entries come
	 * first; if both lists are empty, the defaults from AgCipherSuitesSingleton are used.
	 */
	public static final String HTTPS_RSA_CIPHER_SUITES = "com.syrorio.srv.https.rsa_suites";
	public static final String HTTPS_LISTEN_DSA_P = "com.syrorio.srv.https.listen_dsa";
	public static final String HTTPS_LISTEN_DSA_RT_P = "com.syrorio.srv.https.listen_dsa_rt";
	public static final String HTTPS_LISTEN_DSA_DES_P = "com.syrorio.srv.https.listen_dsa_des";
	public static final String HTTPS_LISTEN_DSA_ADMIN_P = "com.syrorio.srv.https.listen_dsa_admin";
	public static final String HTTPS_DSA_CIPHER_SUITES = "com.syrorio.srv.https.dsa_suites";
	/**
	 * These two flags are read only when the ORB is initialized with a certificate; both default
	 * to true there. propertyChanged rejects live changes to them.
	 */
	public static final String HTTPS_ALLOW_SSL3 = "com.syrorio.srv.https.allow_ssl3";
	public static final String HTTPS_ALLOW_TLS1 = "com.syrorio.srv.https.allow_tls1";

	/**
	 * When this is true and a certificate exists, initializeRemoteObjects adds a CSIv2 security
	 * policy to the server, transaction and session POAs. Otherwise those POAs are built without
	 * it.
	 */
	public final static String RMI_IIOP_SSL_P               = "com.syrorio.srv.https.iiop_ssl";
	public final static String RMI_IIOP_LISTEN_P            = "com.syrorio.srv.rmi_iiop.listen";
	public final static String HTTPS_CLIENT_CERT_LEVEL_P    = "com.syrorio.srv.https.clientCertLevel";
	/**
	 * The value is a bit mask: bit 1 enables cookie sessions and bit 2 cookieless sessions. The
	 * default of 3 enables both, and 0 disables both.
	 */
	public final static String SESSION_SUPPORT_P            = "com.syrorio.srv.http.sessionSupport";
	public final static String DEFAULT_SECURITY_AUTHORITY_P = "com.syrorio.srv.defaultSecurityAuthority";
	public final static String DEFAULT_SECURITY_REALM_P     = "com.syrorio.srv.defaultSecurityRealm";
	public final static String BYPASS_PUTABLE_CHECK_P       = "com.syrorio.srv.bypassPutableCheck";
	public final static String DEFAULT_ENCODING_P           = "com.syrorio.srv.defaultEncoding";
	/**
	 * Each content-cache key is read at startup and pushed straight into m_contentCache when it
	 * changes later. The disk directory is the exception at startup: it is read in
	 * initializeProperties, the others in initializeStoredProperties.
	 */
	public final static String CONTENT_CACHE_ENABLE_P                = "com.syrorio.srv.ContentCache.enable";
	public final static String CONTENT_CACHE_MEMORY_MAX_CONTENT_SIZE_P = "com.syrorio.srv.ContentCache.Memory.maxContentSize";
	public final static String CONTENT_CACHE_MEMORY_MAX_SIZE_P       = "com.syrorio.srv.ContentCache.Memory.maxSize";
	public final static String CONTENT_CACHE_DISK_DIRECTORY_P        = "com.syrorio.srv.ContentCache.Disk.directory";
	public final static String CONTENT_CACHE_DISK_MAX_CONTENT_SIZE_P = "com.syrorio.srv.ContentCache.Disk.maxContentSize";
	public final static String CONTENT_CACHE_DISK_MAX_SIZE_P         = "com.syrorio.srv.ContentCache.Disk.maxSize";
	public final static String DISABLE_DIR_LISTING_P        = "com.syrorio.srv.disableDirListing";

	public final static String VIEW_LENIENT_P = "com.syrorio.db.viewLenient";
	/**
	 * This key and ENABLE_FULCRUM_P are not final, unlike most keys here, so reassigning them
	 * changes which property later reads consult.
	 */
	public static String SHOW_ALLTABLES_P = "com.syrorio.db.ignoreSelectPrivilege";

	/**
	 * Even when this key is true, the full-text indexer is only initialized and terminated on
	 * hosts that are neither Linux nor Solaris Intel.
	 */
	public static String ENABLE_FULCRUM_P = "com.syrorio.srv.enable.fulcrum";

	/**
	 * Both keys default to "*". setTrustedClients and setTrustedServers append this host's own
	 * name to any non-blank list before handing it to the verifier.
	 */
	public final static String TRUSTED_SERVERS_P = "com.syrorio.srv.trusted.servers";
	public final static String TRUSTED_CLIENTS_P = "com.syrorio.srv.trusted.clients";

	/**
	 * initializeUnixUser passes this value to AgCrypto.unixSetUser and exits the JVM with status 1
	 * when the call reports failure.
	 */
	public final static String PROCESS_USERNAME_P = "com.syrorio.srv.process_username";

	public final static String SET_LOCKSMITH_ENABLED_P = "com.syrorio.srv.SetLocksmithEnabled";
	public final static String ALLOW_USER_SELF_MODIFICATION_P = "com.syrorio.srv.AllowUserSelfModification";

	public final static String SECURITY_RESOURCE_TIMEOUT_P = "com.syrorio.srv.SecurityResourceTimeout";

	/**
	 * global flag to ignore all silver security checks.  Setting this value to true
	 * is equivalent to turning security off and will cause security checks to be
	 * bypassed even if they are turned on in the Locksmith.
	 */
	public final static String IGNORE_SILVER_SECURITY_P = "com.syrorio.srv.IgnoreSilverSecurity";

	/**
	 * flag to control whether we ignore Windows NT security.  If turned off, checks to determine
	 * whether an NT user is able to access a resource or whether they are part of an NT
	 * group will not be done.
	 */
	public final static String IGNORE_NT_SECURITY_P = "com.syrorio.srv.IgnoreNTSecurity";

	/**
	 * flag to control whether we ignore LDAP security.  If turned off, checks to determine
	 * whether an LDAP user is able to access a resource or whether they are part of an LDAP
	 * group will not be done.
	 */
	public final static String IGNORE_LDAP_SECURITY_P = "com.syrorio.srv.IgnoreLDAPSecurity";

	/**
	 * flag to control whether we ignore NisPlus security.  If turned off, checks to determine
	 * whether a NisPlus user is able to access a resource or whether they are part of a Nis
	 * group will not be done.
	 */
	public final static String IGNORE_NISPLUS_SECURITY_P = "com.syrorio.srv.IgnoreNisPlusSecurity";

	/**
	 * flag to control whether we ignore Certificate security.  If turned off, checks to determine
	 * whether a Cert user is able to access a resource or whether they are part of a Cert
	 * group will not be done.
	 */
	public final static String IGNORE_CERTIFICATE_SECURITY_P = "com.syrorio.srv.IgnoreCertificateSecurity";

	/**
	 * flag to control whether NT security bypasses local user-based NT groups in attempting
	 * to determine group membership.
	 */
	public final static String SUPPORT_NT_LOCAL_GROUPS_P = "com.syrorio.srv.SupportNTLocalGroups";

	/**
	 * comma-delimited list of server name/user authentication info triples
	 * for LDAP access using the name:user:password format.
	 */
	public final static String LDAP_SERVER_LIST_P = "com.syrorio.srv.LDAPServers";

	/**
	 * these properties define information required to map LDAP group info
	 * to Locksmiths groups.  They are followed by ".<Servername>" so LDAPServer2 would
	 * have group DN info defined using the property "com.syrorio.srv.LDAPGroupDN.LDAPServer2"
	 *
	 * @see #LDAP_SERVER_LIST_P
	 */
	public final static String LDAP_GROUP_DN_P = "com.syrorio.srv.LDAPGroupDN.";
	/**
	 * Like LDAP_GROUP_DN_P, this is a prefix and must keep its trailing dot. For example,
	 * appending "LDAPServer2" gives "com.syrorio.srv.LDAPGroupFilter.LDAPServer2".
	 */
	public final static String LDAP_GROUP_FILTER_P = "com.syrorio.srv.LDAPGroupFilter.";
	public final static String LDAP_GROUP_DESC_P = "com.syrorio.srv.LDAPGroupDescriptionAttr.";
	public final static String LDAP_GROUP_ATTR_P = "com.syrorio.srv.LDAPGroupAttrs.";
	public final static String LDAP_GROUP_USER_P = "com.syrorio.srv.LDAPGroupUsersAttr.";

	/**
	 * these properties define information required to map LDAP user info
	 * to Locksmiths users.  They are followed by ".<Servername>" so LDAPServer2 would
	 * have user DN info defined using the property "com.syrorio.srv.LDAPUserDN.LDAPServer2"
	 *
	 * @see #LDAP_SERVER_LIST_P
	 */
	public final static String LDAP_USER_DN_P = "com.syrorio.srv.LDAPUserDN.";
	/**
	 * These are per-server prefixes too: each ends in a dot and takes the server name as a suffix.
	 * LDAP_USER_FN_P plus "LDAPServer2" gives "com.syrorio.srv.LDAPUserFullNameAttr.LDAPServer2".
	 */
	public final static String LDAP_USER_LOGON_ATTRIBUTE_P = "com.syrorio.srv.LDAPUserLogonAttribute.";
	public final static String LDAP_USER_FILTER_P = "com.syrorio.srv.LDAPUserFilter.";
	public final static String LDAP_USER_FN_P = "com.syrorio.srv.LDAPUserFullNameAttr.";
	public final static String LDAP_USER_DESC_P = "com.syrorio.srv.LDAPUserDescriptionAttr.";
	public final static String LDAP_USER_ATTR_P = "com.syrorio.srv.LDAPUserAttrs.";
	public final static String LDAP_USER_GROUP_P = "com.syrorio.srv.LDAPUserGroupsAttr.";

	/**
	 * these properties define the ldap user name and password used to connect to
	 * an ldap server if necessary, for the purpose of authenticating, etc.
	 * If these properties are not set, the anonymous binding is assumed
	 */
	public final static String LDAP_CONNECTION_USER_P = "com.syrorio.srv.LDAPConnectionUser.";
	public final static String LDAP_CONNECTION_PASSWORD_P = "com.syrorio.srv.LDAPConnectionPassword.";

	/**
	 * prefix of the per-server LDAP flags property, followed by ".<Servername>".
	 */
	public final static String LDAP_FLAGS_P = "com.syrorio.srv.LDAPFlags.";

	/**
	 * comma-delimited list of server names that are NisPlus servers that we can access
	 */
	public final static String NISPLUS_SERVER_LIST_P = "com.syrorio.srv.NisPlusServers";

	// constant properties for setting values to control the behavior when starting up the cache manager.
	public final static String START_CACHEMGR_TRY_COUNT_P     = "com.syrorio.cachemgr.start.tryCount";
	/**
	 * The start try count and sleep interval are passed as given to AgClusterMgr.connect during
	 * initializeCluster, with defaults 30 and 10.
	 */
	public final static String START_CACHEMGR_SLEEP_INTERVAL_P = "com.syrorio.cachemgr.start.sleepInterval";

	// custom cache proxy properties.
	public final static String CACHEMGR_TRY_COUNT_P     = "com.syrorio.cachemgr.reconnect.tryCount";
	/**
	 * These reconnect counts apply when reinitCluster reconnects after a lost cache-manager link.
	 * They default to 10 and 10.
	 */
	public final static String CACHEMGR_SLEEP_INTERVAL_P = "com.syrorio.cachemgr.reconnect.sleepInterval";
	
	// constant properties for setting values for connecting to the Load Balancer
	public final static String LOADBALANCER_TRY_COUNT_P		= "com.syrorio.loadbalancer.connect.tryCount";
	/**
	 * initializeLoadMgr multiplies the try interval and the sleep interval by 1000 before handing
	 * them to the timer manager, so the default of 10 becomes 10000. The notify interval is fixed
	 * at 10000 and is not read from any property.
	 */
	public final static String LOADBALANCER_TRY_INTERVAL_P	= "com.syrorio.loadbalancer.connect.tryInterval";
	public final static String LOADBALANCER_SLEEP_COUNT_P	= "com.syrorio.loadbalancer.connect.sleepCount";
	public final static String LOADBALANCER_SLEEP_INTERVAL_P	= "com.syrorio.loadbalancer.connect.sleepInterval";

	/**
	 * The location of the file containing all of the supported database platforms.
	 */
	public final static String DBPLATFORM_METAFILE_P   = "com.syrorio.db.dbplatforms";

	/**
	 * The location of the file containing all of the supported ORB platforms.
	 */
	public final static String ORBPLATFORM_METAFILE_P   = "com.syrorio.orb.orbplatforms";

  /**
   * The file name of the namespace metadata file
   */
  public final static String NAMESPACE_METAFILE_P = "com.syrorio.srv.namespace";

	/**
	 * The property that defines the ORB key used to enable/disable additional ORBs.
	 */
	public final static String ORBKEY_P = "com.syrorio.orb.orbkey";

	/**
	 * The port on which the Namespace process usually resides.
	 */
	public static final String SRV_NAMESERVICEPORT_P = "com.syrorio.srv.nameServicePort";

	/**
	 * When both ends of the range are set, the minimum is the single reserved port that
	 * getReservedSecurePort hands out, and the ports available to the ORB start one above it. A
	 * value of -1 leaves that end unset.
	 */
	public static final String SRV_IIOPSSLPORTMIN_P="com.syrorio.srv.port_iiop_ssl_min";
	public static final String SRV_IIOPSSLPORTMAX_P="com.syrorio.srv.port_iiop_ssl_max";

	/**
	 * The name of the file containing the httpd watcher configuration settings.
	 */
	public static final String HTTPD_WATCHER_FILE_P = "com.syrorio.srv.httpdwatcher";

	// Property for the thread log size
	public static final String THREAD_LOG_SIZE_P = "com.syrorio.srv.threadLogSize";						

	/**
	 * A non-zero value also turns on EJB2 debugging once, at startup, through
	 * AgoEJB2Debug.addToDebug(1).
	 */
	public static final String DBCONN_DEBUG_P = "com.syrorio.srv.dbconn.debug";						

	/**
	 * The maximum number of rows each Ambry result set should contain.
	 */
	public static final String AMBRY_RESULT_MAX_ROWS_P = "com.syrorio.srv.ambry.Result.maxrows";
	
	/**
	 * The timeout of each Ambry result set.
	 */
	public static final String AMBRY_RESULT_TIMEOUT_P = "com.syrorio.srv.ambry.Result.timeout";
	
	/**
	 * The master schema file
	 */
	public final static String DB_MASTER_SCHEMA_FILE_P = "com.syrorio.dbboot.db.masterschema";

	public final static String AUTO_UPGRADE25_P = "com.syrorio.srv.autoupgrade.25";

	/**
	 * When this key is true, initializeStoredProperties skips the database entirely: no stored
	 * properties are merged, m_propsHelper stays null and the server runs on its local properties
	 * alone.
	 */
	public static final String ENABLE_LOCALPROPS_P = "com.syrorio.srv.enable.localprops";

    /**
     * This key sits under "com.syrorio.db.", while the matching port key on the next line sits under
     * "com.syrorio.srv.".
     */
    public static final String START_CLOUDSCAPE_DATABASE_RMI_JDBC_LISTENER_P = "com.syrorio.db.cloudscape.cloudscapeDatabaseRMIJDBCListener";
	/**
	 * The port defaults to -1 and is passed as given to CloudscapeHelper.initialize, together with
	 * the flag that says whether the RMI JDBC listener starts.
	 */
	public final static String CLOUDSCAPE_DATABASE_RMI_JDBC_PORT_P = "com.syrorio.srv.cloudscape.RmiJdbcPort";

    /**
     * When this key is true (the default) and the server is not a Windows service, initialize
     * creates the command shell through AgCommandShell.getCommandShell.
     */
    public static final String START_SERVER_COMMAND_SHELL = "com.syrorio.srv.commandshell";

	/**
	 * The value is stored in the static m_authHeaderRealm, so every httpd instance in the JVM sees
	 * the value set most recently.
	 */
	public static final String AUTH_HEADER_REALM_P = "com.syrorio.srv.http.authHeaderRealm";

	/**
	 * Controls filtering of the account list returned for NT group users.
	 */
	public static final String NT_GROUP_USER_QUICK_FILTER_P = "com.syrorio.srv.NTGroupUserQuickFilter";

	/**
	 * Defines the maximum number of background servicing threads that will be spawned
	 * for servicing concurrent request sent by background servlets.
	 */
	public static final String SERVLET_BACKGROUND_THREAD_POOL_MAX_P = "com.syrorio.srv.background_pool.threads_max";


	/**
	 * Default try count for internal cache manager startup.
	 */
	private final static int DEFAULT_START_CACHEMGR_TRY_COUNT  = 30;

	/**
	 * Default wait interval between tries for internal cache manager startup.
	 */
	private final static int DEFAULT_START_CACHEMGR_SLEEP_INTERVAL = 10;

	/**
	 * Default try count for custom cache manager startup.
	 */
	private final static int DEFAULT_CACHEMGR_TRY_COUNT     = 10;

	/**
	 * Default wait interval between tries for custom cache manager startup.
	 */
	private final static int DEFAULT_CACHEMGR_SLEEP_INTERVAL = 10;

	/**
	 * Default try count for load balancer startup.
	 */
	private final static int DEFAULT_LOADBALANCER_TRY_COUNT = 30;

	/**
	 * Default try interval for load balancer startup.
	 */
	private final static int DEFAULT_LOADBALANCER_TRY_INTERVAL = 10;

	/**
	 * Default Notification Interval for load balancer startup.
	 */
	private final static int DEFAULT_LOADBALANCER_NOTIFY_INTERVAL = 10;

	/**
	 * Default sleep count in case the load balancer is down.
	 */
	private final static int DEFAULT_LOADBALANCER_SLEEP_COUNT = 10;

	/**
	 * Default sleep interval in case the load balancer is down.
	 */
	private final static int DEFAULT_LOADBALANCER_SLEEP_INTERVAL = 10;

	// Try count for internal cache manager startup.
	private static int g_startCacheMgrTryCount;

	// Wait interval between tries for internal cache manager startup.
	private static int g_startCacheMgrSleepInterval;

	// Try count for custom cache manager startup.
	private static int g_cacheMgrTryCount;

	// Wait interval between tries for custom cache manager startup.
	private static int g_cacheMgrSleepInterval;

	// Try count for load balancer startup.
	private static int g_loadBalancerTryCount;

	// Try interval for load balancer startup.
	private static int g_loadBalancerTryInterval;

	// Notification interval for load balancer startup.
	private static int g_loadBalancerNotifyInterval;

	// Sleep count in case the load balancer is down.
	private static int g_loadBalancerSleepCount;

	// Sleep interval in case the load balancer is down.
	private static int g_loadBalancerSleepInterval;

  // ////////////////////////////////////////////////////////////
  // Static and Instance Fields
  // ////////////////////////////////////////////////////////////

    private static httpd        g_server      = null;
    /**
     * initializeDatabases sets this before Cloudscape starts, because CloudscapeHelper.initialize
     * receives it.
     */
    private static AgDBMSPlatformMgr g_pmgr;
    /**
     * Set by initializeOrbPlatform from the ORB metadata file. It stays null if that file is
     * missing or fails to load.
     */
    private static AgiORBPlatformMgr g_orbmgr;
    /**
     * Starts false and is shared by every instance.
     */
   // Look at system environment variables when starting the server.
    private static boolean      g_AnalyzeEnv  = false;

    /**
     * Stays null until a shell is created. It is static, so there is at most one per JVM through
     * this field.
     */
   // Command Line Interface
    private static AgCommandShell g_cmdShell;
    /**
     * Defaults to true, which means the command shell starts unless this is changed.
     */
   // start interactive shell by default
    private static boolean  g_startcmdShell  = true;
    
  /**
   * This is loaded from the resource bundle at class load. Being static, it is overwritten by
   * whichever server last reads com.syrorio.srv.http.authHeaderRealm.
   */
    private static String m_authHeaderRealm = HttpdRsrc.getIC().getString(141);

  /**
   * Turns on the quick filter for matching NT users and groups.
   * This is off (false) by default.
   */
	// Quick filter for NT group->user expansion
    private static boolean m_bNTGroupUserQuickFilter = false;

	// Event listener holders
	private ObjectHolder m_invokedEventListeners   = null;
	/**
	 * All of these holders stay null until initializeObjectHolders runs, which happens after the
	 * dispatcher table is updated and before the agent timer starts. The getters return null
	 * before that point.
	 */
	private ObjectHolder m_scheduledEventListeners = null;
	/**
	 * Holds the timers scheduled for business objects. It is created together with the holders and
	 * handed out by getScheduledTimers.
	 */
	private Hashtable m_ScheduledTimers = null;
	private ObjectHolder m_httpEventListeners	   = null;
	private ObjectHolder m_serverEventListeners	   = null;
	private DSOObjectHolder m_dataSourceEventListeners = null;
	private ObjectHolder m_clusterEventListeners   = null; 

	private static Hashtable g_servers = new Hashtable();

	/**
	 * This vector contains the list of active servers in this cluster.  
	 */
	private Vector m_serversActiveInCluster = new Vector();
    private Hashtable m_agentToServerMap = new Hashtable();
    /**
     * This is static, so one console is shared by every httpd instance, including copies made
     * through Cloneable, unlike the per-instance m_ fields.
     */
   //console for this process - do not necc have one for each server
    private static HttpdConsole g_console = null;

    // class loader managers
    private AgoTreeLoaderMgr m_treeLoaderMgr;
    /**
     * The five loader managers are created late in initialize, after the object holders. The
     * getters return null until then, and getClassLoader uses the tree loader.
     */
    private AgoPackageLoaderMgr m_packageLoaderMgr;
    private AgoJarLoaderMgr m_jarLoaderMgr;
    private AgoPageLoaderMgr m_pageLoaderMgr;
    private AgoFilesystemLoaderMgr m_filesystemLoaderMgr;

    /**
     * Guards AgRuntime.init and AgAdmin.setRunningInServer, so main performs them only on its
     * first call in this JVM.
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

  /* 
   * DB maintenance and validation operations generally operate on the default 
   * catalog called "Silvermaster" ...
   */
    private String m_silvermasterCatalog = "Silvermaster";
    // timers
    private AgTimerManager m_timer = null;
    /**
     * Created by initializeAgentTM. cleanup stops it before firing the server-stop listeners and
     * then clears the field.
     */
    private AgTimerManager m_agenttimer = null;
    /**
     * Created only when the SQL result timeout is positive. cleanup stops it and removes it from
     * AmbryWebbase only when it exists.
     */
    private AgTimerManager m_resulttimer = null;
    // pool
    private ClientPool m_pool = null;
    // session manager
    private SilverSessionManager m_sessmgr = null;
    // http/https
    private boolean m_listen_HTTP_rt = true;
    /**
     * All nine flags start true, and initializeProperties then replaces them with the property
     * values. A listener that cannot be created clears its flag, so startup skips that role and
     * lbConnect reports its port as -1.
     */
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
    /**
     * A listener stays null when its role is disabled, when it fails to open, or when it would
     * share a port already taken by another role of the same kind. run joins only the non-null
     * listeners.
     */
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
    /**
     * The vendor is forced to null unless the accelerator flag is on. The slot defaults to 0 and
     * the pin to the built-in string.
     */
    private String m_pkcs11_vendor = null;
    private int m_pkcs11_slot = 0;
    private String m_pkcs11_pin = "SSSW";
    // identifier
    private String m_identifier = null;
    // statistics
    private httpdStatistics m_statistics = null;
    // properties
    //Property Manager
    private DaemonProperties m_props = null;
    private PropertiesHelper m_propsHelper = null;
    //General server properties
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
     * All three HTTP roles default to 8001 and all six HTTPS roles to 443. These values stay in
     * effect only when neither the specific key nor the legacy key is set.
     */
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
    /**
     * Compared in handleConnection against the numeric client-certificate levels. It can be
     * changed live through propertyChanged.
     */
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
     * Default request and keep-alive timeouts are 1200000 and the session timeout is 300000, in
     * the unit the consumers of these getters expect.
     */
    private int m_request_time_out = 1200000;
    private int m_connection_time_out = 1200000;
    private int m_session_time_out = 300000;
    private int m_client_priority = Thread.NORM_PRIORITY;
    private int m_listener_highpriority = Thread.MAX_PRIORITY;
    private int m_listener_lowpriority = 3;
    private int m_client_bufsize = 8192;
    private boolean m_sensitivity = true;
    private HTTPResource m_root = null;
    private String m_url = null;
    private boolean m_runFulcrum = false;
    // run state
    private static final int INITIALIZING = 0;
    /**
     * The lifecycle methods compare m_runState with the literals 1 to 5 instead of these names, so
     * these values must keep their current numbers.
     */
    private static final int RUNNING = 1;
    private static final int DEACTIVATING = 2;
    private static final int DEACTIVATED = 3;
    private static final int FINISHING = 4;
    private static final int FINISHED = 5;
    // jms startup
    private static final int JMQSERV_RUNNING = 0;
    /**
     * pingJbrokerMQServer returns the literals 0, 1 and 2, and startJbrokerMQServer switches on
     * the same literals with this meaning.
     */
    private static final int JMQSERV_NOT_RUNNING = 1;
    private static final int JMQSERV_PORT_IN_USE = 2;
    /**
     * getJMQStartCmd and shutdownJMQ use literal copies of these strings. startJbrokerMQServer
     * uses 250 and 120 as literals as well, which gives a 30-second wait.
     */
    private static final String JMQ_SERVER_CLASS = " com.syrorio.jms.server.JMSServer";
    private static final String JMQ_JMQ_DEBUG = " -DJMQDebug=true";
    private static final String JMQ_ORB_DEBUG = " -DORBDebug=true";
    private static final String JMQSERV_STOP = "jmqserv -stop";
    private static final String JMQ_CLOUDSCAPE_HOME = " -Dcloudscape.system.home=";
    private static final int JMQ_WAIT_TIME = 250;
    private static final int JMQ_RETRY_COUNT = 120;
    /**
     * Set to true right after spawnJbrokerMQServer launches the broker, so cleanup stops only a
     * broker that this JVM started.
     */
    private static boolean g_shutdownJMQ = false;
    /**
     * The broker process and the four stream consumers are static, so they belong to the JVM
     * rather than to any one httpd instance. shutdownJMQ shuts down all four consumers and clears
     * them.
     */
    private static Process g_jmq_process = null;
    private static StreamConsumer g_startInputStrCsr = null;
    private static StreamConsumer g_startErrStrCsr = null;
    private static StreamConsumer g_stopInputStrCsr = null;
    private static StreamConsumer g_stopErrStrCsr = null;
    // run state
    private int m_runState = INITIALIZING;
    // is server restarting
  /**
   * Flags set whenever the server is restarting due to a property change.
   */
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
    /**
     * initializeDatabases sets this to the catalog directory combined with the webmaster's default
     * object id, and initializeRootResource loads the root store from it.
     */
    private File m_root_repository = null;

    /**
     * Loaded by initializeRootResource through the resource store manager. loadResource and
     * loadRoot both resolve names against it.
     */
    private ResourceStore m_root_store = null;

    /**
     * Defaults to the catalog name in initializeStoredProperties. changeRoot updates it only after
     * a root loads successfully.
     */
    private String m_root_name = null;
    private String m_globalContextURL = "file:/SilverStream/Resources/";
    /**
     * Pushed to AmbryResult.setBufferCount both at startup and on every live change.
     */
    private int m_resultBufferCount = 20;
    private String m_docurl = null;
  /**
   * The com.syrorio.srv.publicMethods property replaces this whole list; it does not add to it.
   */
    private String[] m_publicMethods = {"GET", "HEAD", "PUT", "POST", "LINK", "UNLINK", "DELETE", "OPTIONS"};
    /**
     * perform builds this lazily, under the object lock, the first time an OPTIONS request
     * arrives. propertyChanged clears it when the public methods change so that it is rebuilt.
     */
    private HttpTokenList m_publicHeader = null;

    // database pools min/max size
    private int m_minDBConnections;
    /**
     * Set in initializeStoredProperties and passed to startWebbases when the databases start, so
     * changing it later has no effect on the running pools.
     */
    private int m_maxDBConnections;
    // database populate poll interval
    private int m_popPollInterval = 0;
    // list of servers to poll for populates
    private Vector m_popPollServers = null;
    // record timestamps
    private boolean m_recordTimestamps = false;
    // jms server launch support
    private boolean m_jms_server_launch = false;
    /**
     * The number of milliseconds spawnJbrokerMQServer sleeps after launching the broker, before it
     * closes the broker's stdin and attaches the stream consumers.
     */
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
    /**
     * Static, so the value read by the server that initialized last applies to every instance in
     * the JVM.
     */
    private static boolean g_allowCreateOnPost = false;
    // default HTTP ports
    public static final int DEFAULT_HTTP_PORT = 80;
    public static final int DEFAULT_HTTP_PORT_VALUE = -1;

    public static final int DEFAULT_HTTPS_PORT = 443;
    // load balancer/cluster environment
    private int m_serverWeight = 1;
    /**
     * Created by lbConnect and exported through the ORB. A non-null value means this server is
     * currently registered with the load balancer.
     */
    private AgoLBCallback m_LB = null;
    /**
     * The load balancer's port and host, taken from the first load manager of the cluster's group
     * in initializeLoadMgr.
     */
    int m_lbPort;
    String m_lbName;
    /**
     * Handles returned by m_clusterTimerMgr.registerTimer. killTimers recalls each non-null handle
     * and clears it, so at most one of each is outstanding.
     */
    private Object m_lbConnectTimer = null;
    private Object m_lbSleepTimer = null;
    private Object m_lbNotifyTimer = null;
    /**
     * Retry budgets for lbConnect. Both are reset to the configured counts after a successful
     * connect and at the start of initializeLoadMgr.
     */
    private int m_lbTryCount = 0;
    private int m_lbSleepCount = 0;
    /**
     * Filled as a side effect of constructServerPortInfo and isServerInCluster.
     * getAlternateAddresses and initializeLoadMgr read the cluster and the load-manager group from
     * it.
     */
    private AgoClusterEnv m_clusterEnv = null;
    /**
     * Cached by isServerInCluster once this server is matched in the cluster tables.
     * initializeLoadMgr does nothing while it is null.
     */
    private AgoServer m_server;
    /**
     * Created only by initializeClusterEventManager, once a load manager is found. shutdown stops
     * it when present.
     */
    private AgTimerManager m_clusterTimerMgr = null;
    /**
     * handleTimerEvent compares its data argument with these objects by identity. The notify token
     * means "send weight"; any other value triggers a reconnect attempt.
     */
    private static final Integer g_ClusterConnectTimer = Misc.ONE;
    private static final Integer g_ClusterSleepTimer = Misc.TWO;
    private static final Integer g_ClusterNotifyTimer = Misc.THREE;
    
    /**
     * Computed lazily by getName. isServerInCluster replaces it with the name stored for the
     * matching cluster server.
     */
    private String m_serverName = null;
    // Content Cache Settings
    //Properties for Server Content Cache
    private AgContentCache m_contentCache = null;
    private boolean m_contentCacheEnabled = true;
    private int m_contentCacheMemoryMaxContentSize = 128*1024; // 128K
    private int m_contentCacheMemoryMaxSize = 4*1024*1024; // 4M
    private String m_contentCacheDiskDirectory = "ContentCache";
    private int m_contentCacheDiskMaxContentSize = 2097158;
    private int m_contentCacheDiskMaxSize = 20000000; // 20M

	// Disabled directory listings
    private boolean m_disableDirListing = false;

    /**
     * The cache-manager callback. isRunningInCluster is just a null test on this field, so a
     * failed connect or reconnect, or unregisterFromCacheMgr, takes the server out of cluster
     * mode.
     */
    AgoSilverServerCallback m_callback;
    /**
     * Stays -1 until isServerInCluster has looked for a cluster environment; it becomes 0 when
     * none exists. getClusterID reports -1 whenever the server is not in a cluster.
     */
    int m_clusterID = -1;
    /**
     * Created in initializeDatabases for an AnonUser. initializeEJB, initializeBusObjs and
     * getAgoCluster all reach the server API through it.
     */
    private ServerSession m_defaultSession;
    private static boolean g_fulcrumHackInUse = false;
    
    private String m_jdbcLogFile;
    private String m_platformMetaFile;
    private String m_orbPlatformMetaFile;
    private String m_orbKey;
    private String m_nameSpaceMetaFile;
    //SilverServer Name Service Port
    private static final int DEFAULT_NAMESERVICE_PORT = 54890;
    /**
     * Defaults to 54890. A value of -1 in the properties is ignored, so the previous port stays.
     */
    private int m_srvNameServicePort = DEFAULT_NAMESERVICE_PORT;
    //SRV IIOP SSL port range
    //Start port, -1 if not set
    private int m_srvIiopSslPortMin = -1;
    //End port, -1 if not set
    private int m_srvIiopSslPortMax = -1;
    
    private AgiOrbPlatform m_orbPlatform;
   
    /**
     * Created only when com.syrorio.srv.verbose.print.level is set. Every verbose trace first
     * checks this field for null.
     */
    private AgVerbosePrintWriter m_vout;
    
  /**
   * For purposes of diagnostics vs. optimization, sets flag upon completion of
   * the server boot sequence.
   */
    private static boolean m_bootSequenceComplete = false;
  /**
   * Maintains a kernel facilitating server shutdown (either manually or under
   * by NT service control).
   */
	private static NtSvcShutdownCtrl m_shutdownCtrl=null;
    private static boolean g_pvDBverbose = false;
    // rmi/iiop
    // supports a remote server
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
    // Used to recover failed stateful session bean instances.
    private AgiSessBeanRecoveryMgr m_recoveryMgr;

    /**
     * serverStartMessage sets this so that the start banner prints only once per JVM.
     */
    private static boolean g_bStartMessage = false;

    // pairs of client security realm and CSIv2 security realm
    //
    //In the following RealmMap arrays, the element in even numbered 
    //position is the key to be mapped onto the element in the odd
    //numbered position. Odd index contains default attribute name.
    // 
    //RealmMap - mapping attribute types found in client realm to 
    // default attributes names in csiv2 realm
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
    //RealmMap - mapping attribute types found in csiv2 realm 
    // to ones found in server realm
	private static final String[] g_csiv2ToServerRealmMap =
		{        
		"certificate", "CERT",
		};
    /**
     * Each verifier receives its list from setTrustedClients or setTrustedServers, and
     * isClientTrusted and isServerTrusted ask them about an address.
     */
    private HostnameTrustVerifier m_trustedClients = new HostnameTrustVerifier("Client");
    private HostnameTrustVerifier m_trustedServers = new HostnameTrustVerifier("Server");
    private static final int RESERVED_SECURE_PORTS = 1; 
    /**
     * getReservedSecurePort adds this counter to the minimum IIOP SSL port and then increments it.
     * The first call returns the minimum; every later call throws.
     */
    private int m_reservedSecurePort = 0;
    /**
     * Built by constructServerPortInfo, with one entry per cluster server. It is null when no
     * cluster environment exists, and it is handed to the cache-manager callback.
     */
    private AgoServerPortInfo[] m_serverPortInfo; 
    /**
     * Maps each server name to its name-service port as an Integer. initializeCluster builds it
     * only when the callback connected, and getClusterPolicy falls back to it when no port map is
     * supplied.
     */
    private Map m_serverNameServicePorts;
  /**
   * Thread pool for optional background threads started by servlets
   */
    private AgiThreadPool m_servletBackgroundThreadPool;
    /**
     * Initial thread count of the servlet background pool. propertyChanged resizes the running
     * pool when the value changes.
     */
    private int m_servletBackgroundThreadsMax = 10;

    /**
     * Creates and starts the daemon timer manager used for cluster events.
     */
    private void initializeClusterEventManager()
    {
        // The manager runs as a daemon thread, so it does not keep the JVM alive.
        // initializeLoadMgr creates it only after a load manager is found.
        m_clusterTimerMgr = new AgTimerManager("HTTPD Cluster Timer Manager");
        m_clusterTimerMgr.setDaemon(true);
        m_clusterTimerMgr.start();        
   
    }    

    /**
     * Constructed with this during field initialization, before any initialize method runs.
     * initializeMail and live POP interval changes call scheduleReadMail on it.
     */
    private MailPoller m_mailPoller = new MailPoller(this);


    /*
        Called after a change to a property has been made
     */
    @Override
        public boolean propertyChanged(String name) {

        // Each branch below maps its key through m_props.getPropertyName(this, key), and the first
        // match decides the result. Returning false rejects the change with a "server running" log
        // entry and leaves the field at its startup value. Returning true means the new value was
        // applied.
        m_propsVersion++;

        //General server properties
        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.server")) ) {
            // Only getSoftware reads m_software, so the change takes effect on its next call.
            m_software = m_props.getString(name, m_software);
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.trace")) ) {
            // trace checks m_tracep on every call, so tracing starts or stops immediately.
            m_tracep = m_props.getBoolean(name, m_tracep);
            errlog(name + " changed to " + m_tracep);
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.keepAlive")) ) {
            m_keep = m_props.getBoolean(name, m_keep);
            errlog(name + " changed to " + m_keep);
            return true;
        }

        // This and the following rejected keys affect the logger, the root, the sockets, the
        // certificates, the ORB or the encoding, all of which are fixed once startup has created
        // them.
        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.logger")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.dbboot.resrc.rootdir")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.space")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.host")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.port")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.port_rt")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.port_des")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.port_admin")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.http.listen")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.http.listen_rt")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.http.listen_des")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.http.listen_admin")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.https.port")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.https.port_rsa_rt")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.https.port_rsa_des")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.https.port_rsa_admin")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.https.dsa_port")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.https.port_dsa_rt")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.https.port_dsa_des")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.https.port_dsa_admin")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        // This branch matches through the non-final HTTPS_LISTEN_CERT_HOSTNAME_P field rather than
        // a literal, so reassigning that field changes which name is rejected here.
        if ( name.equals(m_props.getPropertyName(this, HTTPS_LISTEN_CERT_HOSTNAME_P)) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.https.listen_rsa")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.https.listen_rsa_rt")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.https.listen_rsa_des")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.https.listen_rsa_admin")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.https.listen_dsa")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.https.listen_dsa_rt")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.https.listen_dsa_des")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.https.listen_dsa_admin")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.https.accelerator")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.https.accelerator.vendor")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.https.accelerator.slot")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.https.accelerator.pin")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.https.allow_ssl3")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.https.allow_tls1")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.https.iiop_ssl")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.defaultEncoding")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.nameServicePort")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.port_iiop_ssl_min")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.port_iiop_ssl_max")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        //Properties for Server Content Cache
        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.ContentCache.enable")) ) {
            // These content-cache branches push the new value straight into m_contentCache, which
            // initialize creates after the databases are up.
            m_contentCacheEnabled = m_props.getBoolean(name, m_contentCacheEnabled);
            errlog(name + " changed to " + m_contentCacheEnabled);
            m_contentCache.enableCache(m_contentCacheEnabled);
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.ContentCache.Memory.maxContentSize")) ) {
            m_contentCacheMemoryMaxContentSize = m_props.getInteger(name, m_contentCacheMemoryMaxContentSize);
            errlog(name + " changed to " + m_contentCacheMemoryMaxContentSize);
            m_contentCache.setMemoryMaxEntrySize(m_contentCacheMemoryMaxContentSize);
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.ContentCache.Memory.maxSize")) ) {
            m_contentCacheMemoryMaxSize = m_props.getInteger(name, m_contentCacheMemoryMaxSize);
            errlog(name + " changed to " + m_contentCacheMemoryMaxSize);
            m_contentCache.setMemoryMaxTotalSize(m_contentCacheMemoryMaxSize);
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.ContentCache.Disk.directory")) ) {
            m_contentCacheDiskDirectory = m_props.getString(name, m_contentCacheDiskDirectory);
            errlog(name + " changed to " + m_contentCacheDiskDirectory);
            m_contentCache.setDiskDirectory(m_contentCacheDiskDirectory);
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.ContentCache.Disk.maxContentSize")) ) {
            m_contentCacheDiskMaxContentSize = m_props.getInteger(name, m_contentCacheDiskMaxContentSize);
            errlog(name + " changed to " + m_contentCacheDiskMaxContentSize);
            m_contentCache.setDiskMaxEntrySize(m_contentCacheDiskMaxContentSize);
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.ContentCache.Disk.maxSize")) ) {
            m_contentCacheDiskMaxSize = m_props.getInteger(name, m_contentCacheDiskMaxSize);
            errlog(name + " changed to " + m_contentCacheDiskMaxSize);
            m_contentCache.setDiskMaxTotalSize(m_contentCacheDiskMaxSize);
            return true;
        }

		// Disabled directory listings
		if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.disableDirListing")) ) {
			m_disableDirListing = m_props.getBoolean(name, m_disableDirListing);
            errlog(name + " changed to " + m_disableDirListing);
			return true;
		}


        //Specific HTTPD properties
        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.process_username")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        // After storing the level, the pool is told to refresh its debug setting. The session
        // manager then gets the same notice, and its answer becomes the return value.
        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.client.debug")) ) {
            m_client_debug = m_props.getInteger(name, m_client_debug);
            if (m_pool != null) {
                m_pool.setDebug();
            }
            errlog(name + " changed to " + m_client_debug);
            if (m_sessmgr != null) {
                return m_sessmgr.propertyChanged(name);
            }
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.client.reqauth")) ) {
            m_client_reqauth = m_props.getBoolean(name, m_client_reqauth);
            errlog(name + " changed to " + m_client_reqauth);
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.https.clientCertLevel")) ) {
            m_client_CertReqLevel = m_props.getInteger(name, m_client_CertReqLevel);
            errlog(name + " changed to " + m_client_CertReqLevel);
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.http.sessionSupport")) ) {
            m_sessionSupport = m_props.getInteger(name, m_sessionSupport);
            errlog(name + " changed to " + m_sessionSupport);
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.defaultSecurityAuthority")) ) {
            m_DefaultSecurityAuthority = m_props.getString(name, m_DefaultSecurityAuthority);
            errlog(name + " changed to " + m_DefaultSecurityAuthority);
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.defaultSecurityRealm")) ) {
            m_DefaultSecurityRealm = m_props.getString(name, m_DefaultSecurityRealm);
            errlog(name + " changed to " + m_DefaultSecurityRealm);
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.agent.debug")) ) {
            m_agent_debug = m_props.getInteger(name, m_agent_debug);
            errlog(name + " changed to " + m_agent_debug);
            return true;
        }

        // mail properties
        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.mail.debug")) ) {
            m_mail_debug = m_props.getInteger(name, m_mail_debug);
            errlog(name + " changed to " + m_mail_debug);
            return true;
        }

        //Timeout properties
        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.request.timeout")) ) {
            m_request_time_out = m_props.getInteger(name, m_request_time_out);
            errlog(name + " changed to " + m_request_time_out);
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.keep_alive.timeout")) ) {
            m_connection_time_out = m_props.getInteger(name, m_connection_time_out);
            errlog(name + " changed to " + m_connection_time_out);
            return true;
        }

        // The session manager also receives the change, because it handles sessions; its answer is
        // returned.
        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.session.timeout")) ) {
            m_session_time_out = m_props.getInteger(name, m_session_time_out);
            errlog(name + " changed to " + m_session_time_out);
            if (m_sessmgr != null) {
                return m_sessmgr.propertyChanged(name);
            }
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.client.priority")) ) {
            m_client_priority = m_props.getInteger(name, m_client_priority);
            errlog(name + " changed to " + m_client_priority);
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.client.bufsize")) ) {
            m_client_bufsize = m_props.getInteger(name, m_client_bufsize);
            errlog(name + " changed to " + m_client_bufsize);
            return true;
        }

        // A value that cannot be resolved as a URL rejects the change and leaves the previous
        // m_docurl.
        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.docurl")) ) {
            String propval = m_props.getString(name, m_docurl);
            try {
                URL u = new URL(new URL(getURL()), propval);
                m_docurl = u.toExternalForm();
            }
            catch (Exception ex) {
                return false;
            }
            return true;
        }

        // Clearing the cached header makes the next OPTIONS request rebuild it from the new list
        // under perform's lock.
        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.publicMethods")) ) {
            m_publicMethods = m_props.getStringArray(name, m_publicMethods);
            m_publicHeader = null;
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.minDBConnections")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.maxDBConnections")) ) {
            errlog(name + " change failed (server running)");
            return false;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.db.pingInterval")) ) {
            m_jdbcConnPingInterval = m_props.getInteger(name, m_jdbcConnPingInterval);
            // The new interval is pushed to the dead-connection pinger, so the ping cycle changes
            // while the server runs.
            AmbryDeadConnectionPinger.getDeadConnectionPinger().setInterval(m_jdbcConnPingInterval);
            errlog(name + " changed to " + m_jdbcConnPingInterval);
            return true;
        }

        // end specific HTTPD properties

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.http.ejb11SecCompatibleMode")) ) {
            m_ejb11SecCompatibleMode = m_props.getBoolean(name, m_ejb11SecCompatibleMode);
            errlog(name + " changed to " + m_ejb11SecCompatibleMode);
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.ambry.Result.Buffers")) ) {
            m_resultBufferCount = m_props.getInteger(name, m_resultBufferCount);
            AmbryResult.setBufferCount(m_resultBufferCount);
            errlog(name + " changed to " + m_resultBufferCount);
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.timestamp")) ) {
            m_recordTimestamps = m_props.getBoolean(this, "com.syrorio.srv.timestamp", m_recordTimestamps);
            AgTimestampResource.setRecordTimestamps(m_recordTimestamps);
            errlog(name + " changed to " + m_recordTimestamps);
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.sql.debug")) ) {
            m_sql_debug = m_props.getInteger(name, m_sql_debug);
            errlog(name + " changed to " + m_sql_debug);
            AmbryWebbase.setSQLDebug(m_sql_debug);
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.jms.debug")) ) {
            m_jms_debug = m_props.getInteger(name, m_jms_debug);
            errlog(name + " changed to " + m_jms_debug);
            AgJbrokerMQResourceAdapter.setJMSWrapperDebug(m_jms_debug);
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.invctx.debug")) ) {
            m_invctx_debug = m_props.getInteger(name, m_invctx_debug);
            errlog(name + " changed to " + m_invctx_debug);
            AgInvocationCtxMgrFactory.setInvCtxDebug(m_invctx_debug);
            return true;
        }

        // This key has no com.syrorio.srv prefix, but it is still mapped through getPropertyName like
        // the others.
        if ( name.equals(m_props.getPropertyName(this, "POP.Poll.Interval")) ) {
            m_popPollInterval = m_props.getInteger(name, m_popPollInterval);
            errlog(name + " changed to " + m_popPollInterval);
            // Rescheduling makes the mail poller use the new interval without waiting for a
            // restart.
            m_mailPoller.scheduleReadMail();
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.dbconn.debug")) ) {
            m_dbconn_debug = m_props.getInteger(name, m_dbconn_debug);
            errlog(name + " changed to " + m_dbconn_debug);
            AmbryWebbase.setDBConnDebug(m_dbconn_debug);
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.ambry.Result.maxrows")) ) {
            m_resultMaxRows = m_props.getInteger(name, m_resultMaxRows);
            errlog(name + " changed to " + m_resultMaxRows);
            AmbryWebbase.setResultMaxRows(m_resultMaxRows);
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.ambry.Result.timeout")) ) {
            m_resultTimeout = m_props.getInteger(name, m_resultTimeout);
            errlog(name + " changed to " + m_resultTimeout);
            AmbryWebbase.setResultTimeout(m_resultTimeout);
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.http.webmaster")) ) {
            // The catalog name also feeds getDBEnvFromProps, which updateAgPrincipals,
            // updateLdapPrincipals and updateDispatcherTable call.
            m_silvermasterCatalog = m_props.getString(name, m_silvermasterCatalog);
            errlog(name + " changed to " + m_silvermasterCatalog);
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.loader.debug")) ) {
            m_loader_debug = m_props.getInteger(name, m_loader_debug);
            errlog(name + " changed to " + m_loader_debug);
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.trusted.clients")) ) {
            // A blank value hands null to the verifier. A non-blank list is passed on with this
            // host's name appended.
            String newval = m_props.getString(name, "");
            errlog(name + " changed to " + newval);
            setTrustedClients(newval);
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.trusted.servers")) ) {
            String newval = m_props.getString(name, "");
            errlog(name + " changed to " + newval);
            setTrustedServers(newval);
            return true;
        }

        // Properties beginning with "fulltextsearch"
        if (name.startsWith(m_props.getPropertyName(this, "com.syrorio.srv.fulltextsearch."))) {
            // The test uses startsWith, so every key under the fulltextsearch prefix is delegated
            // to FullTextIndexer, which decides the result.
            return FullTextIndexer.propertyChanged(name);
        }

		if ( name.equals( m_props.getPropertyName(this, "com.syrorio.srv.http.authHeaderRealm") ) ) {
			// m_authHeaderRealm is static, so the change applies to every instance in the JVM.
			m_authHeaderRealm = m_props.getString(name, m_authHeaderRealm);
			errlog(name + " changed to " + m_authHeaderRealm);
			return true;
		}

		if ( name.equals( m_props.getPropertyName(this, "com.syrorio.srv.NTGroupUserQuickFilter") ) ) {
			m_bNTGroupUserQuickFilter = m_props.getBoolean(name, m_bNTGroupUserQuickFilter);
			errlog(name + " changed to " + m_bNTGroupUserQuickFilter);
			return true;
		}

        // Abstract thread pool properties
        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.background_pool.threads_max")) ) {
            m_servletBackgroundThreadsMax = m_props.getInteger(name, m_servletBackgroundThreadsMax);
            // The running pool is resized in place. The pool exists from
            // initializeStoredProperties onward.
            m_servletBackgroundThreadPool.setThreadCount(m_servletBackgroundThreadsMax);
            errlog(name + " changed to " + m_servletBackgroundThreadsMax);
            return true;
        }

        // Any name not matched above is offered to the session manager. Before it exists, unknown
        // names are accepted with no effect.
        if (m_sessmgr != null) {
            return m_sessmgr.propertyChanged(name);
        }

        return true;
    }

    private void initializeResourceStoreManager()
    {
        if (null != m_vout)
            m_vout.println(1, "++ initializing resource manager");
        // The manager receives this server; initializeRootResource later loads the root store
        // through it.
        m_manager = new ResourceStoreManager(this);
    }

    public HTTPResource loadResource(String name)
    {
        // A resource is loaded knowing its owning ResourceStore, the
        // server's URL, the space directory and the server.
        Hashtable defs = new Hashtable(11);
        // Every lookup gets a fresh definitions table naming the store, the server URL, the space
        // directory and the server. InvalidResourceException is reported as a null result.
        defs.put("resource-store",m_root_store);
        defs.put("url",this.getURL());
        defs.put("directory",m_space_dir);
        defs.put("server",this);
        try {
            return (HTTPResource) m_root_store.loadResource(name,defs);
        } catch (InvalidResourceException ex) {
            return null;
        }
    }
    /**
     * Delegates to the resource store manager, so it is only valid between
     * initializeResourceStoreManager and cleanup, which clears m_manager.
     */
    public void checkpoint()
    {
        m_manager.checkpoint();
    }

    private synchronized HTTPResource loadRoot(String name)
    {
        // Synchronized with changeRoot, so a root reload cannot interleave with a root swap. Any
        // exception is printed and logged with message 12, and null is returned.
        HTTPResource newroot = null;

        // The root resource is loaded knowing its owning ResourceStore, the
        // server's URL, the space directory and the server.
        Hashtable defs = new Hashtable(11);
        defs.put("resource-store",m_root_store);
        defs.put("url",this.getURL());
        defs.put("directory",m_space_dir);
        defs.put("server",this);
        try {
            newroot = (HTTPResource) m_root_store.loadResource(name,defs);
            // "Webmaster" falls back to the root with an empty name
            if (null == newroot && name.equalsIgnoreCase("Webmaster"))
                newroot = (HTTPResource) m_root_store.loadResource("",defs);
        } catch (Exception ex) {
            ex.printStackTrace();
            String err = HttpdRsrc.getIC().buildMessage(12,
                    m_root_name,m_root_repository.toString());
            errlog(err);
        }
        return newroot;
    }
    private synchronized HTTPResource changeRoot(String name)
    {
        // The root and its name are replaced only when loading succeeds, so a failed change leaves
        // the current root in service.
        HTTPResource newroot = loadRoot(name);
        if (newroot != null)
        {
            m_root = newroot;
            m_root_name = name;
        }
        return newroot;
    }
    private void initializeRootResource()
            throws ServerHandlerInitException
    {
        // This needs m_manager and m_root_repository to be set first, which is why initialize
        // calls it after the databases and the resource store manager. clone calls it again with
        // the clone's own properties.
        if (null != m_vout)
            m_vout.println(1,
                    "++ initializing root resource : " + m_root_repository.toString());

        ResourceStoreHolder dummy = new DummyResourceStoreHolder();
        m_root_store = m_manager.loadResourceStore(dummy,m_root_repository);

        // If the configured root cannot be loaded, startup stops with message 12, naming the root
        // and the repository.
        if (changeRoot(m_root_name) == null)
            throw new ServerHandlerInitException(null,
                    HttpdRsrc.getIC(), 12,
                    m_root_name, m_root_repository.toString());

        // hand the root resource to the webmaster webbase
        AgWebbaseMgr.getWebbaseMgr().getWebmaster().setRootResource(m_root);
    }

    private void initializeUserManager()
    {
        if (null != m_vout)
            m_vout.println(1, "++ initializing user manager");

        // The user manager exists before the login configuration is installed, because
        // AgLoginConfig receives this server.
        m_userManager = new AgUserManager(this);

        // Keep an existing login configuration if it has an "SSSW" entry,
        // otherwise install our own LoginConfig.
        Configuration config = null;
        try
        {
            // Any exception from reading the current configuration counts as "no usable
            // configuration". AgLoginConfig is installed in that case and also when the "SSSW"
            // entry is missing.
            config = Configuration.getConfiguration();
            AppConfigurationEntry[] configEntry = config.getAppConfigurationEntry("SSSW");
            if (configEntry == null) { config = null; }
        }
        catch (Exception e)
        {
            config = null;
        }
        if (config == null)
            Configuration.setConfiguration(new AgLoginConfig(this));

    }
    private void initializeLogger()
            throws ServerHandlerInitException
    {
        if (null != m_vout)
            m_vout.println(1, "++ initializing logging");
        // A class that implements AgiLogger is wrapped in a LoggerAdapter. Any other class is cast
        // to Logger, and a failed cast becomes an initialization error with message 13.
        if (m_logger_class != null)
        {
            try
            {
                Object logObj = Class.forName(m_logger_class).newInstance();
                if (logObj instanceof AgiLogger)
                {
                    AgiLogger agiLog = (AgiLogger)logObj;
                    LoggerAdapter adapter = new LoggerAdapter();
                    adapter.initialize(this);
                    adapter.setExtendedLoggerClass(agiLog);
                    m_logger = adapter;
                }
                else
                {
                    m_logger = (Logger) logObj;
                    m_logger.initialize(this);
                }
            }
            catch (Exception ex)
            {
                throw new ServerHandlerInitException(ex,
                        HttpdRsrc.getIC(), 13,
                        m_logger_class,AgoException.getExceptionMessage(ex));
            }
        }
        else
            warning("no logger specified, not logging.");

        // m_statistics is created here even when no logger is configured. log(Client, ...) always
        // updates it, so that call needs this method to have run.
        m_statistics = new httpdStatistics(this);
    }
    private void initializeClientPKCS12Info()
    {
        // Installs the server certificate for the cert host name (RSA first,
        // then DSA) as the default client PKCS12 identity for outgoing
        // connections, and sets the server's URL stream handler factory.

        try
        {
            AmbryWebbase webmaster = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
            AgConnection dbconn = webmaster.getConnection();
            // Without a webmaster connection, the method warns and returns before installing the
            // URL stream handler factory.
            if (dbconn == null)
            {
                warning("initializeClientPKCS12Info failed.");
                return;  // could not establish a connection.
            }

            // The RSA certificate for the certificate host name is tried first; the DSA
            // certificate is used only when no RSA one exists.
            SSLCertificate cert = CertificateHelper.getServerCert(dbconn, this.getCertHostname());
            if (null == cert)
                cert = CertificateHelper.getServerCertDSA(dbconn, this.getCertHostname());

            if (cert != null)
            {
                // only if we have a certificate to use do we install it.
                AgoClientPKCS12Info pkcs12info = AgoClientPKCS12Info.getClientPKCS12Info();
                pkcs12info.setPKCS12(cert);
            }

            // The URL stream handler factory is installed even when no certificate was found, as
            // long as a connection existed.
            AGC.setURLStreamHandlerFactory(new AgServerURLStreamHandlerFactory());
        }
        catch (Exception e)
        {
            warning("initializeClientPKCS12Info failed.");
        }
        
    }
    private void initializeServerSockets()
    {
        // HTTP Sockets

        if (m_listen_HTTP_rt)
        {
            try
            {
                // Only the listener objects are created here; startHTTPListeners starts them later
                // from run.
                m_listener_rt = new HttpListener(this,m_host,m_http_port_rt);
            }
            catch (Exception ex)
            {
                String errmsg = HttpdRsrc.getIC().buildMessage(
                        9,
                        Integer.toString(m_http_port_rt),
                        AgoException.getExceptionMessage(ex));
                errlog(errmsg);
                // Clearing the flag also removes this role from the port comparisons below, so a
                // designer or admin role on the same port then tries to bind on its own.
                m_listen_HTTP_rt = false;
                System.err.println(errmsg);
            }
		}

        // the designer listener is only created on a port not already in use
        if (m_listen_HTTP_des && ((!m_listen_HTTP_rt) || (m_http_port_des != m_http_port_rt)))
        {
            try
            {
                m_listener_des = new HttpListener(this,m_host,m_http_port_des);
            }
            catch (Exception ex)
            {
                String errmsg = HttpdRsrc.getIC().buildMessage(
                        9,
                        Integer.toString(m_http_port_des),
                        AgoException.getExceptionMessage(ex));
                errlog(errmsg);
                m_listen_HTTP_des = false;
                System.err.println(errmsg);
            }
        }

        // The admin role gets its own listener only when its port differs from every active
        // runtime and designer port; otherwise it is served by the listener already on that port.
        if (m_listen_HTTP_admin && ((!m_listen_HTTP_rt) || (m_http_port_admin != m_http_port_rt)) && ((!m_listen_HTTP_des) || (m_http_port_admin!=m_http_port_des)))
        {
            try
            {
                m_listener_admin = new HttpListener(this,m_host,m_http_port_admin);
            }
            catch (Exception ex)
            {
                String errmsg = HttpdRsrc.getIC().buildMessage(
                    9,
                    Integer.toString(m_http_port_admin),
                    AgoException.getExceptionMessage(ex));
                errlog(errmsg);
                m_listen_HTTP_admin = false;
                System.err.println(errmsg);
            }
    	}
        // HTTPS Sockets
        createHTTPSListeners();
    }
    /**
     * Switch the process to the user named by the com.syrorio.srv.process_username
     * property; the process exits if that fails.
     */
    void initializeUnixUser()
    {
        // initialize calls this after initializeServerSockets, so the listeners have bound their
        // ports before the process identity changes. A failed switch prints message 34 and exits
        // with status 1.
        String procUsername = m_props.getString(this,"com.syrorio.srv.process_username",null);
        if (!AgCrypto.unixSetUser(procUsername))
        {
            String msg = HttpdRsrc.getIC().buildMessage(34, procUsername,null);
            System.out.println(getIdentifier() +": " + msg);
            errlog(msg);
            System.exit(1);
        }
    }
    private void initializeTimerManager()
    {
        if (null != m_vout)
            m_vout.println(1, "++ initializing timer manager");
        // The general timer runs as a daemon thread. cleanup stops it near the end of teardown,
        // after the ORB shuts down.
        m_timer = new AgTimerManager();
        m_timer.setDaemon(true);
        m_timer.start();
    }
    private void initializeAgentTM()
    {
        m_agenttimer = new AgTimerManager("Business Object Timer Manager");
        m_agenttimer.setDaemon(true);
        m_agenttimer.start();
    }
    private void initializeResultTM()
    {
        // With the default timeout of 0, no result timer is created and AmbryWebbase is never
        // given one.
        if (m_resultTimeout > 0)
        {
            m_resulttimer = new AgTimerManager("SQL Result Timeout Timer Manager");
            m_resulttimer.setDaemon(true);
            m_resulttimer.start();

            AmbryWebbase.setResultTM(m_resulttimer);
        }
    }
    private void initializeThread()
    {
        // The thread is started at the listener high priority and marked "Initializing". run later
        // marks it as waiting for listeners and then as cleaning up.
        m_ambryThread = new AmbryThread(this,m_identifier);
        m_ambryThread.setPriority(getListenerThreadHighPriority());
        m_ambryThread.markBusy("Initializing");
        m_ambryThread.start();
    }

    private void setDBQuotedIDs() {
    }

    /**
     * Writes the local properties back to the property file.
     */
    public void updateLocalProperties()
    {
        // The file is named by com.syrorio.srv.propfile. It receives all system properties plus
        // the local properties from getLocalProperties. Any failure, including a missing file
        // setting, is only printed.
        DaemonProperties props = getProperties();
        File propfile = props.getFile(this, "com.syrorio.srv.propfile", null);
        try
        {
            FileOutputStream fout = new FileOutputStream(propfile);
            DaemonProperties localProps = getLocalProperties();
            localProps.store(fout, "Written by Example Daemon");
            fout.close();
            log("properties " + propfile + " have been saved.");
        }
        catch (Exception e)
        {
            System.out.println("Failed to write modified properties to " + propfile + " file...");
        }
    }
    private dbEnv getDBEnvFromProps(String webmaster)
            throws ServerHandlerInitException
    {
        try
        {
            // The user and password resolve as property first, then this catalog's registry entry,
            // then the registry defaults. For example, with DB.User unset and a registry pair of
            // (null, "pw"), the user is the registry default user.
            String defUser = DBRegistry.getDefaultUser();
            String defPwd = DBRegistry.getDefaultPwd();
            String[] up = DBRegistry.getDBUserPass(webmaster);

            if (up == null)
                throw new ServerHandlerInitException(HttpdRsrc.getIC(),43);

            String user = m_props.getString(this, "DB.User", null == up[0] ? defUser : up[0]);
            String passwd = m_props.getString(this, "DB.Passwd", null == up[1] ? defPwd : up[1]);

            if (user == null)
                throw new ServerHandlerInitException(HttpdRsrc.getIC(),43);

            String jdbcURL = m_props.getString(this, "Jdbc.URL", null);
            String jdbcURLAttr = m_props.getString(this, "Jdbc.URL.Attributes", null);
            String jdbcDriver = m_props.getString(this, "Jdbc.Driver", null);
            String ldsKey = m_props.getString(this, "Jdbc.LDSKey", null);

            // Only the first call fills in the driver and URL defaults. Later calls read the URL
            // straight from m_props, into which mergeStoredAndLocalProperties copies the first
            // environment's values when stored properties are used.
            if (!m_upgradeDone)
            {
                boolean needUpdate = false;

                // fill in a default driver and URL
                try
                {
                    if (null == jdbcDriver)
                    {
                        jdbcDriver = "com.syrorio.jdbc.mss.odbc.AgOdbcDriver";
                    }
                    if (null == jdbcURL)
                    {
                        // For a catalog named "Silvermaster", the default URL is
                        // "jdbc:odbc:Silvermaster" with the ODBC bridge driver, and
                        // "jdbc:sssw:odbc:Silvermaster" with any other driver.
                        if (jdbcDriver.equalsIgnoreCase("com.ms.jdbc.odbc.JdbcOdbcDriver"))
                            jdbcURL = "jdbc:odbc:" + webmaster;
                        else
                            jdbcURL = "jdbc:sssw:odbc:" + webmaster;
                    }
                    needUpdate = false;
                } catch (Exception x) {
                    throw new ServerHandlerInitException(x,
                            HttpdRsrc.getIC(),18,webmaster,
                            AgoException.getExceptionMessage(x));
                }
                if (needUpdate)
                    updateLocalProperties();
            }
            m_upgradeDone = true;

            // the LDS key has no default
            ldsKey = m_props.getString(this, "Jdbc.LDSKey", null);
            if (null == ldsKey)
                throw new ServerHandlerInitException(HttpdRsrc.getString(49));

            String dbDriver = m_props.getString(this, "DB.Driver", null);

            return dbEnv.create(webmaster, user, passwd, ldsKey, jdbcURL, dbDriver, jdbcURLAttr);
        } catch (MalformedDBEnvException x) {
            throw new ServerHandlerInitException(x,
                    HttpdRsrc.getIC(),18,webmaster,
                    AgoException.getExceptionMessage(x));
        }
    }
    private void initializeDatabases()
            throws ServerHandlerInitException
    {
        if (null != m_vout)
            m_vout.println(1, "++ initializing databases");

        if (null != m_jdbcLogFile)
        {

            try
            {
                if (null != m_vout)
                    m_vout.println(3, " << setting JDBC Log File : " + m_jdbcLogFile);

                // A failure to turn on JDBC logging prints a warning and startup continues.
                Debug.setDriverManagerLogOn(m_jdbcLogFile);
            } catch (Exception x) {
                System.err.println("!!WARNING!! - Failed to turn on JDBC Driver Logging to file : " + m_jdbcLogFile);
                System.err.println("     Failed with : " + x + "\n");
            }
        }
        try
        {
            // default session used when no user is available
            AgUser defaultUser = new AnonUser();
            // The default session belongs to an AnonUser and is registered with AgWebbaseMgr
            // before any webbase starts, so database work during startup runs under it.
            m_defaultSession = new ServerSession(this,defaultUser);

            AgWebbaseMgr wbmgr = AgWebbaseMgr.getWebbaseMgr();
            AgWebbaseMgr.setSession(m_defaultSession);

            // static reference to the AgDBMSPlatformMgr instance
            if (null != m_vout)
                m_vout.println(3, " << initializing Platform manager");

            // The platform manager has to exist before initializeCloudscape, which passes g_pmgr
            // on.
            g_pmgr = AgDBMSPlatformMgr.initialize(m_platformMetaFile);

            if (null != m_vout)
                m_vout.println(3, " >> Platform manager initialized");

            initializeCloudscape();

            // Stored properties are merged before the webbases start, so the pool sizes passed to
            // startWebbases are the merged values.
            dbEnv env = getDBEnvFromProps(m_silvermasterCatalog);
            // read in the stored Silvermaster properties
            initializeStoredProperties(env);
            if (null != m_vout)
                m_vout.println(3, " << starting webbases");

            // m_propsHelper is null here when local properties are enabled, because
            // initializeStoredProperties then skips the database read.
            AmbryWebbase wm = wbmgr.startWebbases(env, null, m_minDBConnections, m_maxDBConnections, m_propsHelper);

            if (null != m_vout)
                m_vout.println(3, " >> webbases initialized and connected");
            m_dbconn_debug = m_props.getInteger(this, "com.syrorio.srv.dbconn.debug", m_dbconn_debug);
            AmbryWebbase.setDBConnDebug(m_dbconn_debug);
            if (0 != m_dbconn_debug)
            {
                // turn on EJB2 debugging as well
                AgoEJB2Debug.addToDebug(1);
            }

            // The root repository is the catalog name combined with the webmaster's default object
            // id.
            String rootSID = Integer.toString(wm.getDefaultObject());
            m_root_repository = new File(m_silvermasterCatalog, rootSID);
        }
        catch (DBXFailedToConnect x)
        {
            throw new ServerHandlerInitException(x,
                    HttpdRsrc.getIC(),18,m_silvermasterCatalog,
                    AgoException.getExceptionMessage(x));
        }
        catch (DBXFailedInitialization x)
        {
            throw new ServerHandlerInitException(x,
                    HttpdRsrc.getIC(),18,m_silvermasterCatalog,
                    AgoException.getExceptionMessage(x));
        }
        catch (Exception x)
        {
            throw new ServerHandlerInitException(x,
               HttpdRsrc.getIC(), 18, m_silvermasterCatalog,
                    AgoException.getExceptionMessage(x));
        }
    }
    private void initializeTransactionManager()
        throws ServerHandlerInitException
    {
        try
        {
            if (null != m_vout)
                m_vout.println(1, "++ initialize TransactionManager");
            AgTransactionManager.initialize();
        }
        catch (TransactionManagerException e)
        {
            throw new ServerHandlerInitException(e, HttpdRsrc.getIC(), 19, null, null);
        }
    }
    private void recoverTransactions()
        throws ServerHandlerInitException
    {
        try
        {
            if (null != m_vout)
                m_vout.println(1, "++ TransactionManager.recover(" +
                    (recoveryMode() ? "ColdStart" : "Automatic") + ")");
            // recoveryMode decides between a cold start and automatic recovery. initialize calls
            // this between the two initializeBusObjs passes, after resource adapters load and
            // before business objects do.
            AgTransactionManager.recover(recoveryMode(), true);
        }
        catch (TransactionManagerException e)
        {
            throw new ServerHandlerInitException(e, HttpdRsrc.getIC(), 19, null, null);
        }
    }
    private boolean recoveryMode()
    {
        // Only the value "cold", in any letter case, selects cold-start recovery. Every other
        // value, and a missing one, means automatic recovery.
        String mode = m_props.getString(this, "com.syrorio.srv.tm.recovery", null);
        if ((mode != null) && (mode.equalsIgnoreCase("cold")))
            return true;
        return false;
    }

    private void initializeJDBCConnectionFactories()
    {
        if (null != m_vout)
            m_vout.println(3, " << starting JDBC connection pools");
        
        try
        {
            // A factory failure is printed and startup continues without those pools.
            AgJDBCPoolSystemManager.getJDBCPoolSystemManager().startAllFactories();
        }
        catch (FactoryManagerException e)
        {
            e.printStackTrace();
        }
    }

    // Starts the Cloudscape database, optionally with the remote RMI JDBC listener.
    private void initializeCloudscape()
    {
        try
        {
            // The server name comes from the static g_server rather than from this instance, so
            // the name is the one of the server main created.
            CloudscapeHelper.initialize(g_pmgr, m_startCloudscapeDatabaseRMIJDBCListener, m_cloudscapeRMIJDBCListenerPort, g_server.getName());
            
            if (null != m_vout)
            {
                if (m_startCloudscapeDatabaseRMIJDBCListener)
                    m_vout.println(3, " ++ Cloudscape Started with Remote RMI JDBC driver enabled.");
                else
                    m_vout.println(3, " ++ Cloudscape Started.");
            }
        }
        catch (JDBCDriverNotFound dnf)
        {
            // A missing driver or a failed start is traced and otherwise ignored, so the server
            // continues without this database.
            if (null != m_vout)
                m_vout.println(3, "** JDBCDriverNotFound trying to load Cloudscape driver: " + dnf.getMessage());
            // go on without Cloudscape
        }
        catch (DBXFailedInitialization fi)
        {
            if (null != m_vout)
                m_vout.println(3, "** DBXFailedInitialization try to start Cloudscape: " + fi.getMessage());
            // go on without Cloudscape
        }
    }


  private void initializeStoredProperties(dbEnv env)
    throws ServerHandlerInitException
  {
    if ( null != m_vout )
    {
      m_vout.println(2, " >> initializing properties from property values stored in webmaster");
    }

    String rootstr  = null;
    String spacestr = null;

    AgConnection dbConn  = null;

    // With local properties enabled, the block below is skipped: no connection is opened, no
    // stored values are merged and no observer is registered here.
    boolean enableLocal = false;
    enableLocal = m_props.getBoolean(this,"com.syrorio.srv.enable.localprops", false);

    if(!enableLocal)
    {
      try
      {
        // A dedicated connection is opened for the property read and closed in the finally block,
        // whatever the outcome.
        dbConn = AgConnectionFactory.create(env, false);
      }
      catch (Exception x)
      {
        throw new ServerHandlerInitException (x, HttpdRsrc.getIC(),
            18, m_silvermasterCatalog,
            AgoException.getExceptionMessage(x));
      }

      try
      {
        PropertiesHelper ph = PropertiesHelper.getPropertiesHelperMigrate(dbConn,getName());

        if (null == ph )
          throw new ServerHandlerInitException(null, HttpdRsrc.getIC(), 20, null, null);
        m_propsHelper = ph;

        DaemonProperties storedProps = ph.getProperties();

        // The merge has two stages. PropertiesHelper first merges the stored and local sets; then
        // this class's own merge overwrites host, catalog, JDBC and port keys with the current
        // field values, so the values from initializeProperties win over stored ones.
        storedProps = PropertiesHelper.mergeStoredAndLocalProperties(storedProps, m_props);

        m_props = mergeStoredAndLocalProperties(env, storedProps);
      }
      catch (Exception e)
      {
        /* Unable to read silvermaster */
        throw new ServerHandlerInitException(e,HttpdRsrc.getIC(),
                                             20,
                                             null, null);
      }
      finally
      {
        if (null != dbConn)
        {
          try
          {
            dbConn.close();
          }
          catch (Exception ez) {}
          dbConn  = null;
        }
      }
    }


    // The default encoding falls back to the encoding of a writer on System.out, that is, the
    // platform default.
    String defEncoding = new OutputStreamWriter(System.out).getEncoding();


    m_keep = m_props.getBoolean(this,"com.syrorio.srv.keepAlive", m_keep);

    rootstr  = m_props.getString(this,"com.syrorio.dbboot.resrc.rootdir", null);
    spacestr = m_props.getString(this,"com.syrorio.srv.space", null);

    m_listen_RMI_IIOP =
      m_props.getBoolean(this,"com.syrorio.srv.rmi_iiop.listen",
                         m_listen_RMI_IIOP);

    m_rmi_IIOP_SSL =
      m_props.getBoolean(this,"com.syrorio.srv.https.iiop_ssl",
                         m_rmi_IIOP_SSL);

    m_defaultEncoding = m_props.getString(this,"com.syrorio.srv.defaultEncoding", defEncoding);

    m_contentCacheEnabled = m_props.getBoolean(this,"com.syrorio.srv.ContentCache.enable", m_contentCacheEnabled);
    m_contentCacheMemoryMaxContentSize = m_props.getInteger(this,"com.syrorio.srv.ContentCache.Memory.maxContentSize", m_contentCacheMemoryMaxContentSize);
    m_contentCacheMemoryMaxSize = m_props.getInteger(this,"com.syrorio.srv.ContentCache.Memory.maxSize", m_contentCacheMemoryMaxSize);
    m_contentCacheDiskMaxContentSize = m_props.getInteger(this,"com.syrorio.srv.ContentCache.Disk.maxContentSize", m_contentCacheDiskMaxContentSize);
    m_contentCacheDiskMaxSize = m_props.getInteger(this,"com.syrorio.srv.ContentCache.Disk.maxSize", m_contentCacheDiskMaxSize);

    m_disableDirListing = m_props.getBoolean(this,"com.syrorio.srv.disableDirListing", m_disableDirListing);

    m_sensitivity = m_props.getBoolean(this,"com.syrorio.srv.checkSensitivity", true);
    m_publicMethods = m_props.getStringArray(this,"com.syrorio.srv.publicMethods", m_publicMethods);
    m_resultBufferCount = m_props.getInteger(this,"com.syrorio.srv.ambry.Result.Buffers", m_resultBufferCount);
    AmbryResult.setBufferCount(m_resultBufferCount);

    m_recordTimestamps = m_props.getBoolean(this,"com.syrorio.srv.timestamp", m_recordTimestamps);
    AgTimestampResource.setRecordTimestamps(m_recordTimestamps);

    m_globalContextURL = m_props.getString(this,"com.syrorio.srv.globalContextURL", m_globalContextURL);
    // The POP interval defaults to 0 here, whatever value the field held before.
    m_popPollInterval  = m_props.getInteger(this,"POP.Poll.Interval", 0);
    // The list of mail accounts comes from DBRegistry, not from a property.
    m_popPollServers = DBRegistry.getMailUsers();
    // The two "no..." keys are inverted when read. For example, noexitondbcheck=true sets
    // m_exitIfDBsNotSynced to false, so a schema mismatch is only printed.
    m_checkDBSchema = m_props.getBoolean(this,"com.syrorio.srv.dbcheck", false);
    m_exitIfDBsNotSynced = !m_props.getBoolean(this,"com.syrorio.srv.noexitondbcheck", false);
    m_runStartAgents = !m_props.getBoolean(this,"com.syrorio.srv.nostartagents", false);

    m_client_reqauth = m_props.getBoolean(this,"com.syrorio.srv.client.reqauth", m_client_reqauth);
    m_client_CertReqLevel = m_props.getInteger(this,"com.syrorio.srv.https.clientCertLevel", m_client_CertReqLevel);
    m_sessionSupport = m_props.getInteger(this,"com.syrorio.srv.http.sessionSupport", m_sessionSupport);

    m_DefaultSecurityAuthority = m_props.getString(this,"com.syrorio.srv.defaultSecurityAuthority", m_DefaultSecurityAuthority);
    m_DefaultSecurityRealm = m_props.getString(this,"com.syrorio.srv.defaultSecurityRealm", m_DefaultSecurityRealm);
    m_bypassPutableCheck = m_props.getBoolean(this,"com.syrorio.srv.bypassPutableCheck", m_bypassPutableCheck);

    m_echoRequest = m_props.getBoolean(this,"com.syrorio.srv.http.echoRequest", m_echoRequest);
    m_request_time_out = m_props.getInteger(this,"com.syrorio.srv.request.timeout", m_request_time_out);
    m_connection_time_out = m_props.getInteger(this,"com.syrorio.srv.keep_alive.timeout", m_connection_time_out);
    m_session_time_out = m_props.getInteger(this,"com.syrorio.srv.session.timeout", m_session_time_out);
    m_client_priority = m_props.getInteger(this,"com.syrorio.srv.client.priority", m_client_priority);
    m_listener_highpriority = m_props.getInteger(this,"com.syrorio.srv.httplistener.highpriority", m_listener_highpriority);
    m_listener_lowpriority = m_props.getInteger(this,"com.syrorio.srv.httplistener.lowpriority", m_listener_lowpriority);

    m_client_bufsize = m_props.getInteger(this,"com.syrorio.srv.client.bufsize", m_client_bufsize);
    m_runFulcrum = m_props.getBoolean(this, ENABLE_FULCRUM_P, m_runFulcrum);
    m_servletBackgroundThreadsMax = m_props.getInteger(this,"com.syrorio.srv.background_pool.threads_max", m_servletBackgroundThreadsMax);
    // The background pool is created here, so propertyChanged can resize it from this point on.
    m_servletBackgroundThreadPool = new AmbryThreadPool("ServletBackgroundPool", m_servletBackgroundThreadsMax);

    // For the name-service port and both IIOP SSL bounds, a value of -1 is ignored. For example,
    // nameServicePort=-1 keeps 54890.
    int nsPort = m_props.getInteger(this,"com.syrorio.srv.nameServicePort", m_srvNameServicePort);
    if (nsPort != -1)
      m_srvNameServicePort = nsPort;

    int iiopSslPortMin = m_props.getInteger(this,"com.syrorio.srv.port_iiop_ssl_min", m_srvIiopSslPortMin);
    if (iiopSslPortMin != -1)
      m_srvIiopSslPortMin = iiopSslPortMin;

    int iiopSslPortMax = m_props.getInteger(this,"com.syrorio.srv.port_iiop_ssl_max", m_srvIiopSslPortMax);
    if (iiopSslPortMax != -1)
      m_srvIiopSslPortMax = iiopSslPortMax;

    g_allowCreateOnPost = m_props.getBoolean(this,"com.syrorio.srv.allowCreateOnPost", false);

    // Without a root directory property, the JVM's working directory is used. Startup fails only
    // when user.dir is missing as well.
    if(rootstr == null)
    {
      rootstr = System.getProperties().getProperty("user.dir", null);

      if(rootstr == null)
      {
        throw new ServerHandlerInitException(this.getClass().getName() + "[initializeStoredProperties]:" + "[root] undefined.");
      }
    }

    m_root_dir = new File(rootstr);

    if(spacestr == null)
    {
      // Without a space property, the space directory is the filesystem root "/".
      m_space_dir = new File("/");
    }
    else
    {
      m_space_dir = new File(spacestr);
    }

    String propval = m_props.getString(this,"com.syrorio.srv.docurl", null);
    if (propval != null) {
      // A docurl that cannot be resolved is dropped silently at startup, unlike the live change,
      // which reports the failure.
      try {
        URL u = new URL(new URL(getURL()), propval);

        m_docurl = u.toExternalForm();
      }
      catch (Exception ex) {
      }
    }

    int threadLogSize = m_props.getInteger(this,"com.syrorio.srv.threadLogSize",0);
    if (threadLogSize > 0) {
      AmbryThreadLog.initialize(threadLogSize);
    }

    String watchFile = m_props.getString(this,"com.syrorio.srv.httpdwatcher",null);
    // When a watcher file is named, an HttpdWatcher thread starts for it and the file path is
    // printed.
    if (watchFile != null) {
      HttpdWatcher watcher = new HttpdWatcher(new File(watchFile),this);
      watcher.start();
      System.out.println("Started debugging watcher with watch file "+watchFile);
    }

    m_minDBConnections = m_props.getInteger(this,"com.syrorio.srv.minDBConnections",1);
    m_maxDBConnections = m_props.getInteger(this,"com.syrorio.srv.maxDBConnections",2);

    // For example, min=5 and max=2 result in a pool of 5 to 5.
    if (m_maxDBConnections < m_minDBConnections)
      m_maxDBConnections = m_minDBConnections;


    m_root_name = m_props.getString(this,"com.syrorio.srv.root.name",m_silvermasterCatalog);

    boolean viewLenient = m_props.getBoolean(this, "com.syrorio.db.viewLenient", false);
    PvDBMeta.setViewLenient(viewLenient);

    boolean showAllTables = m_props.getBoolean(this, SHOW_ALLTABLES_P, false);
    PvDBMeta.setShowAllTables(showAllTables);

    m_resultMaxRows = m_props.getInteger(this,"com.syrorio.srv.ambry.Result.maxrows", m_resultMaxRows);
    AmbryWebbase.setResultMaxRows(m_resultMaxRows);

    m_resultTimeout = m_props.getInteger(this,"com.syrorio.srv.ambry.Result.timeout", m_resultTimeout);
    AmbryWebbase.setResultTimeout(m_resultTimeout);

    // Both trusted lists default to "*". The setters append this host's name before initializing
    // the verifiers.
    setTrustedClients(m_props.getString(this,"com.syrorio.srv.trusted.clients", "*"));
    setTrustedServers(m_props.getString(this,"com.syrorio.srv.trusted.servers", "*"));

    // pick up the default realm name used in the WWW-Authenticate header
    m_authHeaderRealm = m_props.getString(this,"com.syrorio.srv.http.authHeaderRealm",m_authHeaderRealm);

    // turn on the quick filter for NT group/user checks
    m_bNTGroupUserQuickFilter = m_props.getBoolean(this,"com.syrorio.srv.NTGroupUserQuickFilter",m_bNTGroupUserQuickFilter);


    // dump the resulting environment and stop the process
    if (g_AnalyzeEnv){
      dp("");
      AgoRsrcMgr ic =HttpdRsrc.getIC();
      dp(ic.getString(52));
      dp(ic.buildMessage(53,m_defhost,null));
      dp(ic.buildMessage(54 ,m_software              , null));
      dp(ic.buildMessage(55 ,String.valueOf(m_tracep  ), null));
      dp(ic.buildMessage(56 ,String.valueOf(m_keep    ), null));
      dp(ic.buildMessage(57 ,m_logger_class          , null));
      dp(ic.buildMessage(58 , rootstr                , null));
      dp(ic.buildMessage(59 ,m_host                  , null));
      dp(ic.buildMessage(60 ,String.valueOf(m_http_port_rt ), null));
      dp(ic.buildMessage(61 ,String.valueOf(m_http_port_des ), null));
      dp(ic.buildMessage(62 ,String.valueOf(m_http_port_admin ), null));
      dp(ic.buildMessage(63 ,String.valueOf(m_listen_HTTP_rt ), null));
      dp(ic.buildMessage(64 ,String.valueOf(m_listen_HTTP_des ), null));
      dp(ic.buildMessage(65 ,String.valueOf(m_listen_HTTP_admin ), null));
      dp(ic.buildMessage(66 ,String.valueOf(m_https_port_rsa_rt ), null));
      dp(ic.buildMessage(67 ,String.valueOf(m_https_port_rsa_des ), null));
      dp(ic.buildMessage(68 ,String.valueOf(m_https_port_rsa_admin ), null));
      dp(ic.buildMessage(69 ,String.valueOf(m_https_port_dsa_rt ), null));
      dp(ic.buildMessage(70 ,String.valueOf(m_https_port_dsa_des ), null));
      dp(ic.buildMessage(71 ,String.valueOf(m_https_port_dsa_admin ), null));
      dp(ic.buildMessage(72 ,String.valueOf(m_listen_HTTPS_RSA_rt ), null));
      dp(ic.buildMessage(73 ,String.valueOf(m_listen_HTTPS_RSA_des ), null));
      dp(ic.buildMessage(74 ,String.valueOf(m_listen_HTTPS_RSA_admin ), null));
      dp(ic.buildMessage(75 ,String.valueOf(m_listen_HTTPS_DSA_rt ), null));
      dp(ic.buildMessage(76 ,String.valueOf(m_listen_HTTPS_DSA_des ), null));
      dp(ic.buildMessage(77 ,String.valueOf(m_listen_HTTPS_DSA_admin ), null));
      dp(ic.buildMessage(78 ,String.valueOf(m_rmi_IIOP_SSL ), null));
      dp(ic.buildMessage(79 ,m_debug_address         , null));
      dp(ic.buildMessage(80 ,m_defaultEncoding       , null));
      dp(ic.buildMessage(81 ,String.valueOf(m_contentCacheEnabled), null));
      dp(ic.buildMessage(82 ,String.valueOf(m_contentCacheMemoryMaxContentSize), null));
      dp(ic.buildMessage(83 ,String.valueOf(m_contentCacheMemoryMaxSize), null));
      dp(ic.buildMessage(84 ,m_contentCacheDiskDirectory, null));
      dp(ic.buildMessage(85 ,String.valueOf(m_contentCacheDiskMaxContentSize), null));
      dp(ic.buildMessage(86 ,String.valueOf(m_contentCacheDiskMaxSize), null));
      dp(ic.buildMessage(87 ,String.valueOf(m_disableDirListing), null));
      dp(ic.buildMessage(88 ,String.valueOf(m_sensitivity), null));
      dp(ic.buildMessage(89 ,String.valueOf(m_resultBufferCount), null));
      dp(ic.buildMessage(90 ,String.valueOf(m_recordTimestamps), null));
      dp(ic.buildMessage(91 ,m_silvermasterCatalog   , null));
      dp(ic.buildMessage(92 ,m_globalContextURL      , null));
      dp(ic.buildMessage(93 ,String.valueOf(m_popPollInterval) , null));
      dp(ic.buildMessage(94 ,m_popPollServers.toString() , null));
      dp(ic.buildMessage(95 ,String.valueOf(m_client_debug) , null));
      dp(ic.buildMessage(96 ,String.valueOf(m_client_reqauth) , null));
      dp(ic.buildMessage(97 ,String.valueOf(m_client_CertReqLevel) , null));
      dp(ic.buildMessage(98 ,String.valueOf(m_sessionSupport) , null));
      dp(ic.buildMessage(99 ,m_DefaultSecurityAuthority, null));
      dp(ic.buildMessage(100 ,m_DefaultSecurityRealm, null));
      dp(ic.buildMessage(102 ,String.valueOf(m_echoRequest) , null));
      dp(ic.buildMessage(103 ,String.valueOf(m_request_time_out) , null));
      dp(ic.buildMessage(104 ,String.valueOf(m_connection_time_out) , null));
      dp(ic.buildMessage(105 ,String.valueOf(m_session_time_out) , null));
      dp(ic.buildMessage(106 ,String.valueOf(m_client_priority) , null));
      dp(ic.buildMessage(107 ,String.valueOf(m_client_bufsize) , null));
      dp(ic.buildMessage(108 ,String.valueOf(m_agent_debug) , null));
      dp(ic.buildMessage(109 ,String.valueOf(m_mail_debug) , null));
      dp(ic.buildMessage(110 ,String.valueOf(m_checkDBSchema) , null));
      dp(ic.buildMessage(111 ,String.valueOf(m_exitIfDBsNotSynced) , null));
      dp(ic.buildMessage(112 ,String.valueOf(m_runStartAgents) , null));
      dp(ic.buildMessage(113 ,String.valueOf(g_allowCreateOnPost) , null));
      dp(ic.buildMessage(114 ,watchFile , null));
      dp(ic.buildMessage(115 ,String.valueOf(m_srvNameServicePort) , null));
      dp(ic.buildMessage(116 ,m_trustedClients.toString() , null));
      dp(ic.buildMessage(117 ,m_trustedServers.toString() , null));
      dp(ic.buildMessage(118 ,m_authHeaderRealm , null));
      dp(ic.buildMessage(119 ,String.valueOf(m_bNTGroupUserQuickFilter) , null));

      dp(ic.getString(120));

      dp("");
      dp(ic.getString(121));
      dp(ic.buildMessage(91 ,m_silvermasterCatalog   , null));
      dp(ic.buildMessage(122 ,String.valueOf(m_minDBConnections)    , null));
      dp(ic.buildMessage(123 ,String.valueOf(m_maxDBConnections)    , null));
      dp(ic.buildMessage(124 ,m_root_name             , null));
      dp(ic.buildMessage(125 ,String.valueOf(g_pvDBverbose)         , null));

      dp(ic.buildMessage(126 ,String.valueOf(viewLenient)           , null));

      dp(ic.buildMessage(127 ,String.valueOf(m_jms_server_launch)           , null));
      dp(ic.buildMessage(128 ,String.valueOf(m_jms_serv_start_wait)           , null));
      dp(ic.buildMessage(129 ,String.valueOf(m_jms_serv_options)           , null));


      dp(ic.buildMessage(130 ,String.valueOf(m_sql_debug)           , null));
      dp(ic.buildMessage(131 ,String.valueOf(m_jms_debug)           , null));
      dp(ic.buildMessage(132 ,String.valueOf(m_invctx_debug)        , null));
      dp(ic.buildMessage(133 ,String.valueOf(m_invctx_rel_res)      , null));
      dp(ic.buildMessage(134 ,String.valueOf(m_dbconn_debug)        , null));
      dp(ic.buildMessage(135 ,String.valueOf(m_resultMaxRows)       , null));
      dp(ic.buildMessage(136 ,String.valueOf(m_resultTimeout)       , null));
      dp(ic.buildMessage(137 ,m_jdbcLogFile                    , null));
      dp(ic.buildMessage(138 ,m_platformMetaFile                    , null));

      dp(ic.getString(120));
      dp("");

      System.exit(0);
    }

    if ( null != m_vout )
    {
      m_vout.println(2, " >> properties initialized from property values stored in webmaster");
    }

  }

	
	private void initializeProperties()
		throws ServerHandlerInitException
	{
            if (null != m_vout) {
		m_vout.println(1, "++ initializing properties from http.props");
            }
		// The cached host address is cleared, so getHostAddress resolves the host again after the
		// properties are re-read.
		m_host_address = null;

		try {
			InetAddress inetAddress =
				InetAddress.getLocalHost();
			// getHost falls back to this name when com.syrorio.srv.host is unset, so the check
			// below fails only when the property is missing and the local host lookup failed too.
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
		// The legacy ports are read once with -1 meaning absent, and each role below falls back to
		// them.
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
			// When port_rt is set, the role uses it together with listen_rt. Its default is the
			// current field value, 8001 on a fresh instance.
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
		// The designer role always mirrors the admin role's port and listen flag.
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
		// As with HTTP, the RSA designer role copies the RSA admin role.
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
		// The DSA designer role copies the DSA admin role.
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
		// Each metadata file is read here, before any database exists, because initializeDatabases
		// and initializeOrbPlatform need them.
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

		// The verbose flag is stored statically and also passed to PvDatabase at once.
		g_pvDBverbose =
				m_props.getBoolean(this,"PvDatabase",false);
		PvDatabase.setVerbose(g_pvDBverbose);

		m_jms_server_launch = m_props.getBoolean(this,"com.syrorio.srv.jmsServerLaunch",m_jms_server_launch);
	 	m_jms_serv_start_wait = m_props.getInteger(this,"com.syrorio.srv.jmsServerStart.wait",m_jms_serv_start_wait);
		m_jms_serv_options = m_props.getString(this,"com.syrorio.srv.jmsServerStart.options",m_jms_serv_options);

		m_sql_debug =
					m_props.getInteger(this,"com.syrorio.srv.sql.debug",m_sql_debug);
		// The SQL, JMS and invocation-context debug levels are pushed to their subsystems as soon
		// as they are read.
		AmbryWebbase.setSQLDebug(m_sql_debug);
		m_jms_debug =
					m_props.getInteger(this,"com.syrorio.srv.jms.debug",m_jms_debug);
		AgJbrokerMQResourceAdapter.setJMSWrapperDebug(m_jms_debug);

		m_invctx_debug =
					m_props.getInteger(this,"com.syrorio.srv.invctx.debug",m_invctx_debug);
		AgInvocationCtxMgrFactory.setInvCtxDebug(m_invctx_debug);
		
		// AgInvCtxEventProducer is initialized with the release flag here, during property
		// loading.
		m_invctx_rel_res =  m_props.getBoolean(this,"com.syrorio.srv.invctx.releaseRes",m_invctx_rel_res);
		AgInvCtxEventProducer.initialize(m_invctx_rel_res);

		m_jdbcLogFile =
			m_props.getString(this,"Jdbc.DriverManager.LogFile",null);


		m_debug_address =
			m_props.getString(this,"com.syrorio.srv.debug_address",m_debug_address);

		//	Use the PKCS#11 crypto accelerator?
		m_pkcs11 = m_props.getBoolean(this,"com.syrorio.srv.https.accelerator",false);
		// The vendor is read but cleared unless the accelerator flag is on, so listeners get a
		// null vendor when it is off.
		m_pkcs11_vendor = m_props.getString(this,"com.syrorio.srv.https.accelerator.vendor",null);		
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

		// The static shell flag keeps its current value when the property is absent; it starts as
		// true.
		g_startcmdShell	= m_props.getBoolean(this,"com.syrorio.srv.commandshell",
			g_startcmdShell);

		m_jdbcConnPingInterval = m_props.getInteger(this,
							"com.syrorio.srv.db.pingInterval",m_jdbcConnPingInterval);


		m_ejb11SecCompatibleMode = m_props.getBoolean(this,
                                                        "com.syrorio.srv.http.ejb11SecCompatibleMode",m_ejb11SecCompatibleMode);
		
		// When the properties are absent, tisMaxLen and tosMaxLen default to 1024 here, not to the
		// field initializers' 0.
		m_tisFlag = m_props.getBoolean(this,
									  "com.syrorio.srv.http.tisFlag", false);
		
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
		m_rbOutputDir = m_props.getString(this,
                "com.syrorio.srv.http.rbOutputDir",AGC.getTempDirectory());
	}

        /**
        *       Merge locally stored properties with ambry stored properties,
	 *       and register this object as observer of the merged properties.
        **/
        private DaemonProperties mergeStoredAndLocalProperties(dbEnv dbEnv, DaemonProperties props)
	{
                // Every key is forced to the current field value, so the merged set records
                // exactly the host, catalog, metadata files, JDBC environment and ports this
                // server is using.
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
		// String.valueOf on a null vendor stores the four-character text "null".
		props.putValue(this,"com.syrorio.srv.https.accelerator.vendor",String.valueOf(m_pkcs11_vendor));
		props.putValue(this,"com.syrorio.srv.https.accelerator.slot",String.valueOf(m_pkcs11_slot));
		props.putValue(this,"com.syrorio.srv.https.accelerator.pin",String.valueOf(m_pkcs11_pin));
		

                // The merged set gets its own observer registration, because it replaces the
                // object that initialize registered with.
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
		// g_version is set at the start of run, so this returns null until a server thread has
		// started.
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
		// The session manager is consulted first. AgSessionID is the fallback when there is no
		// manager or it does not know the ID.
		AgiSession sess = null;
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
			// A context that is not an AgLoginContext causes a ClassCastException, which is
			// reported as null.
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
			return new EJBSession(this,(AgUser)principal);
		}
		catch(ClassCastException x)
		{
			return null;
		}
	}
	
	/**
	 * The static AnonUser is shared by every parameterless EJB session from every instance.
	 */
	static AgUser m_anonUser = new AnonUser();
	
	public AgiSession getEJBSession() {
		try {
			return(new EJBSession(this, m_anonUser));
		} catch (ClassCastException x) {
			return(null);
		}
	}

	public void removeEJBSession(AgiSession session) {
		// Sessions that are not EJBSession objects are ignored.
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

	public AgiStatistics getClientPoolStatistics() {
		// Uses m_pool, which is set near the end of initialize and cleared by cleanup.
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
		// Starts from all system properties and overlays each local property name with its value
		// from m_props; a missing value is passed as null.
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

	public final boolean supportCookieSessions() {
		// For example, m_sessionSupport=2 enables only cookieless sessions, and 0 enables neither
		// kind.
		return ((m_sessionSupport & 1) != 0);
	}

	public final boolean supportCookielessSessions() {
		return ((m_sessionSupport & 2) != 0);
	}

	// Start addresses, ports, urls
	public String getHost()
	{
		// Returns the configured host when set; otherwise the local host name found in
		// initializeProperties.
		if (m_host != null)
		{
			return m_host;
		}

		return m_defhost;
	}

	public String getHostAddress()
	{
		// The first successful resolution is cached. An unknown host returns null and is retried
		// on the next call.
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

	public String[] getHostAddresses()
	{
		// The list of addresses is cached on first success. A failed lookup returns null and
		// leaves nothing cached.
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
			// For example, a minimum of 9000 gives 9001, because getReservedSecurePort hands out
			// 9000 itself.
			return m_srvIiopSslPortMin + 1;
		}
		else return -1;
	}

	public int getIiopSslPortMax() {
		return m_srvIiopSslPortMax;
	}

	public int getPort()
	{
	    // The server's main port is its HTTP runtime port.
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

	private Object getSecurityPolicyForServerObject(int[] cipherSuites, boolean reqAuth)
	throws Exception
	{
        // Used by initializeRemoteObjects for the server POAs. It takes the single reserved secure
        // port and never requires client authentication when called from there.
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
		// Policies are cached per CSIv2 info by m_securityPolicyMgr. With a secure transport and a
		// configured port range, a clustered server takes its own port from the map agreed through
		// the cache manager, and a standalone server takes the manager's next port; otherwise the
		// port stays 0.
		java.lang.Object policy = null;
		String hostname = getCertHostname();
		if (csiInfo.hasSecurityConfig())
		{
           		policy = m_securityPolicyMgr.getSecurityPolicy(csiInfo);
		   	if (policy == null)
		   	{
				Map ports = null;
				int port = 0;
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
		// Outside a cluster there is no cluster policy. Inside one, the primary address is this
		// host with its own name-service port, and the alternates cover every cluster member.
		if(!isRunningInCluster()) {
			return null;
		}
		if(null == ports) {
			ports = m_serverNameServicePorts;
		}
		// The 5 is passed to ClusterPolicyValue as given.
		int port = ((Integer)ports.get(getName())).intValue();
    	TCPAddress primaryAddr = new TCPAddress(host, port);
		TCPAddress[] alternateAddr = getAlternateAddresses(ports);
		if(alternateAddr == null) return null;
		else return(csiInfo.getClusterPolicy(new ClusterPolicyValue(primaryAddr,
						alternateAddr, 5)));
	}

	private TCPAddress[] getAlternateAddresses(Map ports) {
		if(!isRunningInCluster()) return null;
		// Each member of the cluster gets one address, this server included, with its port taken
		// from the map by server name. A database error gives null, which getClusterPolicy turns
		// into a null policy.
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

		// On HP VMs the method sleeps six seconds before any teardown starts.
		if (AGC.isHPVM)
		{
			try
			{
				Thread.sleep(6000);
			}
			catch( Exception x) {}
		}

		// Order is important below, some threads rely on others

		try
		{
			// The pool shuts down gracefully first, so no request is running when the session
			// manager stops after it.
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
			// The agent timer stops before the server-stop listeners fire, and the result timer
			// after them.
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
		// The identifier and URL are saved before those fields are cleared, because the final
		// shutdown message needs both.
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
			// This is the last error-log entry, because the logger shuts down next and errlog does
			// nothing after that.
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

		String shutdownMessage =
			HttpdRsrc.getIC().buildMessage(4, saveidentifier, saveURL);


		try
		{
			// Webbases close before the JMS broker, the connection pinger, the JDBC pools and the
			// connectors are stopped.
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
			// The full-text indexer is terminated only under the same OS and flag conditions under
			// which initialize started it.
			if (!AGC.isOS_Linux && !AGC.isOS_SolarisIntel && m_runFulcrum)
			{
				FullTextIndexer.terminate();

				// FullTextHelper may have been started along side FullTextIndexer
				if (g_fulcrumHackInUse)
					FullTextHelper.shutdown();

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

		// A restart ends the JVM with exit status 1111 instead of restarting in-process. Otherwise
		// the state becomes FINISHED (5), and an NtSvcShutdownCtrl overseeing the shutdown is
		// notified.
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


    /**
     * Stops the server: unregisters it, stops the applications and shuts
     * the listeners down in a separate thread.
     */
    public synchronized void shutdown()
    {
        // A Windows service first tries a stop through the service controller; if that succeeds,
        // the controller drives the rest. forceShutdown sets shutdownByWindowsSCM to skip this
        // path.
        if (windowsServiceName != null && !shutdownByWindowsSCM)
        {
            if (AgServiceStopper.stopService(windowsServiceName))
            {
                return;
            }
        }
        // Calls made after FINISHING (4) or FINISHED (5) return at once, so repeated shutdown
        // requests are harmless.
        if (m_runState == 4 || m_runState == 5)
        {
            // already shutting down
            return;
        }

        // Cluster timers stop before unregistering, so no load-balancer retry timer fires during
        // teardown.
        if (null != m_clusterTimerMgr)
            m_clusterTimerMgr.stopTimerManager();

        unregisterFromCacheMgr();
        unregisterFromLoadMgr();
        unregisterRemoteObjects();

        stopApplications();

        String shutdownMessage =
                HttpdRsrc.getIC().buildMessage(10, getIdentifier(), null);
        System.out.println(shutdownMessage);
        System.out.flush();
 
        // From FINISHING onward, listenerStarted refuses new listeners and handleConnection drops
        // new sockets.
        m_runState = 4;

        // The shutdown thread receives all nine listener references, including null ones for roles
        // that are not listening.
        httpdShutdownThread theThread =
            new httpdShutdownThread (this, m_listener_rt, m_listener_des,
                                     m_listener_admin, m_listener_rsa_rt,
                                     m_listener_rsa_des, m_listener_rsa_admin,
                                     m_listener_dsa_rt, m_listener_dsa_des,
				     m_listener_dsa_admin);
        theThread.start();
    }

    private void shutdownJMQ()
    {
        String stopCmd = AGC.getJbrokerMQExecPath("jmqserv -stop");
        Process process = null;
        int exitCode = 0;
        try
        {
            try
            {
                // throws IllegalThreadStateException while the JMQ
                // process is still running
                exitCode = g_jmq_process.exitValue();
            }
            catch (IllegalThreadStateException ie)
            {
                process = Runtime.getRuntime().exec(stopCmd);
                // The stop process's stdin is closed and its stdout and stderr are drained by
                // StreamConsumers, so it cannot block on a full pipe.
                process.getOutputStream().close();
                g_stopInputStrCsr =
                    new StreamConsumer(process.getInputStream(), true);
                g_stopErrStrCsr =
                    new StreamConsumer(process.getErrorStream(), false);

                // Wait for the process to terminate:
                exitCode = process.waitFor();
                if (m_jms_debug > 1)
                {
                    System.out.println("JMS server stop process " +
                        "terminated with exitcode " + exitCode);
                }

                // A non-zero stop exit code triggers a second liveness check, and a broker that is
                // still alive is destroyed.
                if (exitCode != 0)
                {
                    try
                    {
                        // still running if this throws
                        // IllegalThreadStateException
                        exitCode = g_jmq_process.exitValue();

                    }
                    catch (IllegalThreadStateException ille)
                    {
                        g_jmq_process.destroy();
                        if (m_jms_debug > 0)
                        {
                            System.out.println("JMS server could not be " +
                                               "shut down normally, " +
                                               "forcibly terminated the " +
                                               "process ");
                        }
                    }
                }
            }

            // The process reference is cleared both after a stop and when the broker had already
            // exited.
            g_jmq_process = null;
        }
        catch (IOException ex)
        {
            String msg = ex.getMessage();
            if (msg == null || msg.length() == 0)
            {
                msg = ex.toString();
            }
            System.out.println(HttpdRsrc.getIC().buildMessage(176, msg, null));
            // now we can't even stop jmq
        }
        catch (InterruptedException ie)
        {
            ie.printStackTrace();
            System.out.println(HttpdRsrc.getIC().buildMessage(179, ""+process.exitValue(), null));
        }
        finally
        {
            // All four consumers are shut down whatever the outcome, including the two started by
            // spawnJbrokerMQServer.
            if (g_startInputStrCsr != null)
            {
                g_startInputStrCsr.shutdown();
                g_startInputStrCsr = null;
            }

            if (g_stopInputStrCsr != null)
            {
                g_stopInputStrCsr.shutdown();
                g_stopInputStrCsr = null;
            }

            if (g_startErrStrCsr != null)
            {
                g_startErrStrCsr.shutdown();
                g_startErrStrCsr = null;
            }

            if (g_stopErrStrCsr != null)
            {
                g_stopErrStrCsr.shutdown();
                g_stopErrStrCsr = null;
            }
        }
    }

    public synchronized void clusterShutdown()
    {
        if (m_runState == 4 || m_runState == 5)
        {
            // already shutting down
            return;
        }

        // before anything else, shut this server down at the cache mgr
        // and the load balancer

        if (null != m_callback)
        {
            // The cache manager is asked to shut this server down, and the load balancer is
            // released. Failures are printed, and the local shutdown still runs.
            AgiCacheMgrAdmin cacheMgrAdmin = m_callback.getCacheMgrAdmin();
            try{
                if (null != cacheMgrAdmin)
                    cacheMgrAdmin.shutdown(m_serverName, "<CACHE_MGR_SHUTDOWN_KEY>");
            }
            catch(Exception e)
            {
                System.out.println(HttpdRsrc.getIC().buildMessage(41,
                                   m_serverName, e.toString()));
            }
            m_callback = null;
        }
        try
        {
            if (null != m_LB)
                m_LB.shutdown();
        }
        catch(Exception e)
        {
            System.out.println(HttpdRsrc.getIC().buildMessage(41, m_serverName,
                               e.toString()));
        }
        m_LB = null;

        shutdown();
    }

    public synchronized void restart()
    {
        errlog("restarting at " + (new Date()) + ".");

        // The flag is read by run, which passes it to cleanup and so decides between exit code
        // 1111 and a plain finish.
        m_restarting = true;
        shutdown();
    }

    public synchronized void deactivate(boolean doShutdown, boolean doRestart)
    {
        // Acts only in RUNNING (1). It moves to DEACTIVATING (2), leaves the load balancer and
        // hands the session manager an HttpdDeactivator.
        if (m_runState != 1)
            return;

        System.out.println(HttpdRsrc.getIC().getString(139));
        m_runState = 2;
        unregisterFromLoadMgr();
        HttpdDeactivator deactivator =
            new HttpdDeactivator(this, doShutdown, doRestart);
        m_sessmgr.deactivate(deactivator);
        if(null != m_remoteServer)
            m_remoteServer.deactivate();
        // When agents are enabled, the deactivating listeners fire through a temporary EJB session
        // that is always removed afterwards.
        if (runServerAgents()) {
            EJBSession s = (EJBSession) getEJBSession();
            try {
                AgiServer srv = s.getAgiServer();
                srv.fireServerDeactivatingListeners();
            } finally {
                s.removeEJBSession();
            }
        }
    }

    public synchronized void notifyDeactivated(boolean doShutdown,
            boolean doRestart)
    {
        // Acts only in DEACTIVATING (2) and moves to DEACTIVATED (3). A restart request takes
        // priority over a plain shutdown.
        if (m_runState != 2)
            return;
        System.out.println(HttpdRsrc.getIC().getString(140));
        m_runState = 3;
        if (runServerAgents()) {
            EJBSession s = (EJBSession) getEJBSession();
            try {
                AgiServer srv = s.getAgiServer();
                srv.fireServerDeactivatedListeners();
            } finally {
                s.removeEJBSession();
            }
        }
        if (doRestart)
            restart();
        else
            if (doShutdown)
                shutdown();
    }


    public synchronized void disconnectIdleDBConnections()
    {
        // Every known webbase is asked to close its idle connections.
        Enumeration elms = AgWebbaseMgr.getWebbaseMgr().getDatabases();
        while (elms.hasMoreElements())
        {
            AmbryWebbase wb = (AmbryWebbase) elms.nextElement();
            wb.closeIdleConnections();
        }
    }

    public void debug(boolean onoff)
    {
        m_tracep = onoff;
    }

    public final boolean isTrace()
    {
        return m_tracep;
    }

    public void trace(Client client, String msg)
    {
        // Trace output needs both the trace flag and a logger.
        if (m_tracep && m_logger != null)
            m_logger.trace(client, msg);
    }

    public void trace(String msg)
    {
        if (m_tracep && m_logger != null)
            m_logger.trace(msg);
    }

    public void log(Client client, Request request, Reply reply, int nbytes,
            long duration)
    {
        // Statistics are updated even when no logger is configured.
        if (m_logger != null)
            m_logger.log(request, reply, nbytes, duration);
        m_statistics.updateStatistics(client, request, reply, nbytes, duration);
    }

    public void log(String msg)
    {
        if (m_logger != null)
            m_logger.log(msg);
    }

    public void errlog(Client client, String msg)
    {
        if (m_logger != null)
            m_logger.errlog(client, msg);
    }

    public void errlog(String msg)
    {
        // Each message is prefixed with this server's identifier in brackets.
        if (m_logger != null)
            m_logger.errlog("[" + m_identifier + "] " + msg);
    }

    public void errlog(Object from, String msg)
    {
        // The prefix is the sender's class name, so messages can be traced to the component that
        // logged them.
        if (m_logger != null)
            m_logger.errlog("[" + from.getClass().getName() + "]: " + msg);
    }

    public boolean isLogging()
    {
        if (m_logger != null)
            return m_logger.isLogging();
        else
            return false;
    }

    public boolean isErrorLogging()
    {
        if (m_logger != null)
            return m_logger.isErrorLogging();
        else
            return false;
    }
    public boolean isTraceLogging()
    {
        if (m_logger != null)
            return m_logger.isTraceLogging();
        else
            return false;
    }

    /**
     * Fatal error; print the offending message to the user and exit.
     */
    public void fatal(Throwable e, String msg)
    {
        System.out.println(HttpdRsrc.getString(6));
        System.out.println(getClass().getName() + ": " + msg);
        // Prints message 6 and the cause, then ends the JVM with status 1.
        e.printStackTrace();
        System.exit(1);
    }

    /**
     * Fatal error; print the offending message to the user and exit.
     */
    public void fatal(String msg)
    {
        System.out.println(HttpdRsrc.getString(6));
        System.out.println(getClass().getName() + ": " + msg);
        System.exit(1);
    }

    /**
     * Print a warning to the user and continue.
     */
    public void warning(String msg)
    {
        System.out.println(HttpdRsrc.getIC().buildMessage(7, msg, null));
    }

    public void warning(Exception e, String msg)
    {
        System.out.println(HttpdRsrc.getIC().buildMessage(7, msg, null));
        e.printStackTrace();
    }
    /**
     * look for the property setting. If not found, use the host name,
     * by default
     */
    public String getCertHostname()
    {
        // The certificate host name property wins; getHost is the fallback.
        return m_props.getString(this, HTTPS_LISTEN_CERT_HOSTNAME_P, getHost());
    }

    private void createHTTPSListeners()
    {
        String certhostname = getCertHostname();
        // A "single port" flag is true when a role of the other key type listens on the same port.
        // For example, with rsa_rt=443 and dsa_rt=443 both listening, the RSA runtime listener is
        // built with its sixth argument true and no DSA runtime listener is created.
        boolean isRSASinglePortRT = (m_https_port_rsa_rt == m_https_port_dsa_rt && m_listen_HTTPS_DSA_rt) ||
                                    (m_https_port_rsa_rt == m_https_port_dsa_des && m_listen_HTTPS_DSA_des) ||
                                    (m_https_port_rsa_rt == m_https_port_dsa_admin && m_listen_HTTPS_DSA_admin);
        boolean isRSASinglePortDES = (m_https_port_rsa_des == m_https_port_dsa_des && m_listen_HTTPS_DSA_des) ||
                                     (m_https_port_rsa_des == m_https_port_dsa_rt && m_listen_HTTPS_DSA_rt) ||
                                     (m_https_port_rsa_des == m_https_port_dsa_admin && m_listen_HTTPS_DSA_admin);
        boolean isRSASinglePortADMIN = (m_https_port_rsa_admin == m_https_port_dsa_admin && m_listen_HTTPS_DSA_admin) ||
                                       (m_https_port_rsa_admin == m_https_port_dsa_rt && m_listen_HTTPS_DSA_rt) ||
                                       (m_https_port_rsa_admin == m_https_port_dsa_des && m_listen_HTTPS_DSA_des);
        boolean isDSASinglePortRT = (m_https_port_dsa_rt == m_https_port_rsa_rt && m_listen_HTTPS_RSA_rt) ||
                                    (m_https_port_dsa_rt == m_https_port_rsa_des && m_listen_HTTPS_RSA_des) ||
                                    (m_https_port_dsa_rt == m_https_port_rsa_admin && m_listen_HTTPS_RSA_admin);
        boolean isDSASinglePortDES = (m_https_port_dsa_des == m_https_port_rsa_des && m_listen_HTTPS_RSA_des) ||
                                     (m_https_port_dsa_des == m_https_port_rsa_rt && m_listen_HTTPS_RSA_rt) ||
                                     (m_https_port_dsa_des == m_https_port_rsa_admin && m_listen_HTTPS_RSA_admin);
        boolean isDSASinglePortADMIN = (m_https_port_dsa_admin == m_https_port_rsa_admin && m_listen_HTTPS_RSA_admin) ||
                                       (m_https_port_dsa_admin == m_https_port_rsa_rt && m_listen_HTTPS_RSA_rt) ||
                                       (m_https_port_dsa_admin == m_https_port_rsa_des && m_listen_HTTPS_RSA_des);

        // RSA listeners pass true as the fifth argument and DSA listeners false. The sixth
        // argument is true for a shared RSA port and always true for DSA.
        if (m_listen_HTTPS_RSA_rt)
        {
            try
            {
                if (isRSASinglePortRT)
                {
                    m_listener_rsa_rt = new HttpsListener(this, m_host, 
                        certhostname,
                        m_https_port_rsa_rt, true, true,
                        m_pkcs11_vendor, m_pkcs11_slot, m_pkcs11_pin);
                }
                else
                {
                    m_listener_rsa_rt = new HttpsListener(this, m_host,
                        certhostname,
                        m_https_port_rsa_rt, true, false,
                        m_pkcs11_vendor, m_pkcs11_slot, m_pkcs11_pin);
                }
            }
            catch(Exception ex)
            {
                String errmsg = HttpdRsrc.getIC().buildMessage(8,
                                Integer.toString(m_https_port_rsa_rt),
                                AgoException.getExceptionMessage(ex));
                errlog(errmsg);
                // A failed RSA listener clears its flag, but the single-port flags were computed
                // before, so a DSA role on that port still does not open its own listener.
                m_listen_HTTPS_RSA_rt = false;
                System.err.println(errmsg);
            }
        }

        if (m_listen_HTTPS_RSA_des)
        {
            // The designer role is skipped when it would reuse the port of an active RSA runtime
            // listener; the admin role is also checked against the designer port.
            if ((!m_listen_HTTPS_RSA_rt) || (m_https_port_rsa_des != m_https_port_rsa_rt))
            {
                try
                {
                    if (isRSASinglePortDES)
                    {
                        m_listener_rsa_des = new HttpsListener(this, m_host,
                        certhostname,
                            m_https_port_rsa_des, true, true,
                            m_pkcs11_vendor, m_pkcs11_slot, m_pkcs11_pin);
                    }
                    else
                    {
                        m_listener_rsa_des = new HttpsListener(this, m_host,
                        certhostname,
                            m_https_port_rsa_des, true, false,
                            m_pkcs11_vendor, m_pkcs11_slot, m_pkcs11_pin);
                    }
                }
                catch(Exception ex)
                {
                    String errmsg = HttpdRsrc.getIC().buildMessage(8,
                                    Integer.toString(m_https_port_rsa_des),
                                    AgoException.getExceptionMessage(ex));
                    errlog(errmsg);
                    m_listen_HTTPS_RSA_des = false;
                    System.err.println(errmsg);
                }
            }
        }

        if (m_listen_HTTPS_RSA_admin)
        {
            if (((!m_listen_HTTPS_RSA_rt) || (m_https_port_rsa_admin != m_https_port_rsa_rt)) &&
                ((!m_listen_HTTPS_RSA_des) || (m_https_port_rsa_admin != m_https_port_rsa_des)))
            {
                try
                {
                    if (isRSASinglePortADMIN)
                    {
                        m_listener_rsa_admin = new HttpsListener(this, m_host,
                        certhostname,
                            m_https_port_rsa_admin, true, true,
                            m_pkcs11_vendor, m_pkcs11_slot, m_pkcs11_pin);
                    }
                    else
                    {
                      m_listener_rsa_admin = new HttpsListener(this, m_host,
                      certhostname,
                          m_https_port_rsa_admin, true, false,
                          m_pkcs11_vendor, m_pkcs11_slot, m_pkcs11_pin);
                    }
                }
                catch(Exception ex)
                {
                    String errmsg = HttpdRsrc.getIC().buildMessage(8,
                                    Integer.toString(m_https_port_rsa_admin),
                                    AgoException.getExceptionMessage(ex));
                    errlog(errmsg);
                    m_listen_HTTPS_RSA_admin = false;
                    System.err.println(errmsg);
                }
            }
        }

        // A DSA role opens a listener only when no listening RSA role shares its port.
        if (m_listen_HTTPS_DSA_rt && (!isDSASinglePortRT))
        {
            try
            {
                m_listener_dsa_rt = new HttpsListener(this, m_host,
                certhostname,
                    m_https_port_dsa_rt, false, true,
                    m_pkcs11_vendor, m_pkcs11_slot, m_pkcs11_pin);
            }
            catch(Exception ex)
            {
                    String errmsg = HttpdRsrc.getIC().buildMessage(8,
                                    Integer.toString(m_https_port_dsa_rt),
                                    AgoException.getExceptionMessage(ex));
                    errlog(errmsg);
                                m_listen_HTTPS_DSA_rt = false;
                                System.err.println(errmsg);
            }
        }

        if (m_listen_HTTPS_DSA_des)
        {
            if (((!m_listen_HTTPS_DSA_rt) || (m_https_port_dsa_des != m_https_port_dsa_rt)) &&
                (!isDSASinglePortDES))
            {
                try
                {
                    m_listener_dsa_des = new HttpsListener(this, m_host,
                    certhostname,
                        m_https_port_dsa_des, false, true,
                        m_pkcs11_vendor, m_pkcs11_slot, m_pkcs11_pin);
                }
                catch(Exception ex)
                {
                        String errmsg = HttpdRsrc.getIC().buildMessage(8,
                                        Integer.toString(m_https_port_dsa_des),
                                        AgoException.getExceptionMessage(ex));
                        errlog(errmsg);
                                        m_listen_HTTPS_DSA_des = false;
                                        System.err.println(errmsg);
                }
            }
        }

        if (m_listen_HTTPS_DSA_admin)
        {
            if (((!m_listen_HTTPS_DSA_rt) || (m_https_port_dsa_admin != m_https_port_dsa_rt)) &&
                ((!m_listen_HTTPS_DSA_des) || (m_https_port_dsa_admin != m_https_port_dsa_des)) &&
                (!isDSASinglePortADMIN))
            {
                try
                {
                    m_listener_dsa_admin = new HttpsListener(this, m_host,
                    certhostname,
                        m_https_port_dsa_admin, false, true,
                        m_pkcs11_vendor, m_pkcs11_slot, m_pkcs11_pin);
                }
                catch(Exception ex)
                {
                        String errmsg = HttpdRsrc.getIC().buildMessage(8,
                                        Integer.toString(m_https_port_dsa_admin),
                                        AgoException.getExceptionMessage(ex));
                        errlog(errmsg);
                                        m_listen_HTTPS_DSA_admin = false;
                                        System.err.println(errmsg);
                }
            }
        }
    }

    private void startHTTPSListeners()
    {
        // A listener that fails to start is logged, but its flag stays set.
        if (m_listen_HTTPS_RSA_rt && m_listener_rsa_rt != null)
        {
            try
            {
                m_listener_rsa_rt.start();
            }
            catch(Exception ex)
            {
                String errmsg = HttpdRsrc.getIC().buildMessage(8,
                                Integer.toString(m_https_port_rsa_rt),
                                AgoException.getExceptionMessage(ex));
                errlog(errmsg);
            }
        }
        if (m_listen_HTTPS_RSA_des && m_listener_rsa_des != null)
        {
            try
            {
                m_listener_rsa_des.start();
            }
            catch(Exception ex)
            {
                String errmsg = HttpdRsrc.getIC().buildMessage(8,
                                Integer.toString(m_https_port_rsa_des),
                                AgoException.getExceptionMessage(ex));
                errlog(errmsg);
            }
        }
        if (m_listen_HTTPS_RSA_admin && m_listener_rsa_admin != null)
        {
            try
            {
                m_listener_rsa_admin.start();
            }
            catch(Exception ex)
            {
                String errmsg = HttpdRsrc.getIC().buildMessage(8,
                                Integer.toString(m_https_port_rsa_admin),
                                AgoException.getExceptionMessage(ex));
                errlog(errmsg);
            }
        }

        if (m_listen_HTTPS_DSA_rt && m_listener_dsa_rt != null)
        {
            try
            {
                m_listener_dsa_rt.start();
            }
            catch(Exception ex)
            {
                String errmsg = HttpdRsrc.getIC().buildMessage(8,
                                Integer.toString(m_https_port_dsa_rt),
                                AgoException.getExceptionMessage(ex));
                errlog(errmsg);
                        }
        }
        if (m_listen_HTTPS_DSA_des && m_listener_dsa_des != null)
        {
            try
            {
                m_listener_dsa_des.start();
            }
            catch(Exception ex)
            {
                String errmsg = HttpdRsrc.getIC().buildMessage(8,
                                Integer.toString(m_https_port_dsa_des),
                                AgoException.getExceptionMessage(ex));
                errlog(errmsg);
                        }
        }
        if (m_listen_HTTPS_DSA_admin && m_listener_dsa_admin != null)
        {
            try
            {
                m_listener_dsa_admin.start();
            }
            catch(Exception ex)
           {
                String errmsg = HttpdRsrc.getIC().buildMessage(8,
                                Integer.toString(m_https_port_dsa_admin),
                                AgoException.getExceptionMessage(ex));
                errlog(errmsg);
                        }
        }
    }

   private void startHTTPListeners() {
      if( m_listen_HTTP_rt && m_listener_rt != null) {
         try {
            m_listener_rt.start();
         }
         catch(Exception ex) {
            String errmsg = HttpdRsrc.getIC().buildMessage(9,
                                  Integer.toString(m_http_port_rt),
                                  AgoException.getExceptionMessage(ex));
            errlog(errmsg);
         }
      }

      if( m_listen_HTTP_des && m_listener_des != null) {
         try {
            m_listener_des.start();
         }
         catch(Exception ex) {
            String errmsg = HttpdRsrc.getIC().buildMessage(9,
                                  Integer.toString(m_http_port_des),
                                  AgoException.getExceptionMessage(ex));
            errlog(errmsg);
         }
      }

      if( m_listen_HTTP_admin && m_listener_admin != null) {
         try {
            m_listener_admin.start();
         }
         catch(Exception ex) {
            String errmsg = HttpdRsrc.getIC().buildMessage(9,
                                  Integer.toString(m_http_port_admin),
                                  AgoException.getExceptionMessage(ex));
            errlog(errmsg);
         }
      }
   }

   @Override
   public void run() {
      errlog("started at: " + new Date() + ".");

      // g_version is set here, so the start banner and getVersion are only meaningful once run has
      // begun.
      g_version = HttpdRsrc.getIC().buildMessage(1,
                       HttpdRsrc.getString(2),
                       HttpdRsrc.getString(0));

      // start listeners
      startHTTPListeners();
      startHTTPSListeners();

      // Wait for the listeners to end...
      m_ambryThread.markBusy("Waiting for listeners to exit");

      // The joins go in order RSA, DSA, then HTTP, so the method returns only after every listener
      // has ended.
      try {
         if( m_listener_rsa_rt != null) {
            m_listener_rsa_rt.join();
         }

         if( m_listener_rsa_des != null) {
            m_listener_rsa_des.join();
         }

         if( m_listener_rsa_admin != null) {
            m_listener_rsa_admin.join();
         }

         if( m_listener_dsa_rt != null) {
            m_listener_dsa_rt.join();
         }

         if( m_listener_dsa_des != null) {
            m_listener_dsa_des.join();
         }

         if( m_listener_dsa_admin != null) {
            m_listener_dsa_admin.join();
         }

         if( m_listener_rt != null) {
            m_listener_rt.join();
         }

         if( m_listener_des != null) {
            m_listener_des.join();
         }

         if( m_listener_admin != null) {
            m_listener_admin.join();
         }
      } catch (InterruptedException ex) {
         return;
      } finally {
         // The finally block runs cleanup even when a join is interrupted, so an interrupt still
         // tears the server down.
         m_ambryThread.markBusy("Cleaning up");

         // close down all active sockets/streams
         cleanup(m_restarting);
      }
   }

   public boolean getAllowCreateOnPost () {
      return g_allowCreateOnPost ;
   }

   public Reply perform(
      Request request,
      LookupState ls,
      LookupResult lr
   ) throws HTTPException, ClientException {
      // "OPTIONS *" is answered directly with 200 and a Public header, without any resource
      // lookup.
      if (request.getURL() == Request.THE_SERVER &&
            request.getMethod().equals("OPTIONS")) {

         HttpTokenList pub = null;

         synchronized (this) {
            if (m_publicHeader == null) {
               m_publicHeader = HttpFactory.makeStringList(m_publicMethods);
            }

            pub = m_publicHeader;
         }

         Reply reply = request.makeReply(200);

         if (pub != null) {
            reply.setHeaderValue(Reply.H_PUBLIC, pub);
         }

         return reply;
      }

      lr.reset(m_root);
      // A lookup can produce a reply by itself, for example a redirect, and that reply is returned
      // at once.
      if (m_root.lookup(ls, lr) && lr.hasReply()) {
         return lr.getReply();
      }

      Reply reply = null;

      HTTPResource target = lr.getTarget();
      if (target != null) {
         request.setTargetResource(target);

         // Update the thread state for debugging.
         AmbryThread thread = (AmbryThread) request.getClient().getThread();
         // The thread state names the method and target, so a thread dump shows what each client
         // thread is doing.
         thread.markBusy("Processing " + request.getMethod() + " for " + target.getURL());
         reply = target.perform(request, lr.getFilters());
      }

	else {
		HTTPFilter[] filters = lr.getFilters();

		// Without a target, a 404 in the client's locale is built and passed through the outgoing
		// filters.
		reply = ErrorLogResource.errorReply(null, request, 404, HttpdRsrc.getIC()
		                .buildMessage(21,
		                                request.getClient().getSession().getLocale(),
		                                request.getURL().toString(),
		                                null), null, null);

		if (filters != null) {
			// Filters run from last to first; the first non-null reply replaces the 404. For
			// example, with filters [a, b], b runs first.
			for (int i = filters.length; --i >= 0;) {
				if (filters[i] == null) {
					continue;
				}

				Reply fr = filters[i].outgoingFilter(request, reply, filters, i);
				if (fr != null) {
					return fr;
				}
			}
		}
	}

      // The lookup state and result are cleared only on paths that reach the end of the method.
      ls.reset(null);
      lr.reset(null);

      return reply;
   }

   private void displayMessages(Vector msgs) {
      if (null == msgs) {
         return;
      }

      Enumeration e = msgs.elements();
      while (e.hasMoreElements()) {
         System.out.println((String) e.nextElement());
      }
   }

   public void initializeForProps(String identifier, DaemonProperties props, dbEnv env) throws ServerHandlerInitException {
      // set identifier and properties
      m_identifier   = identifier;
      m_props = props;
      initializeProperties();

      // get stored properties form repository
      initializeStoredProperties(env);
   }

   public void initialize(String identifier, DaemonProperties props) throws ServerHandlerInitException {
      // set identifier and properties
      m_identifier   = identifier;
      m_props = props;

      // property monitoring is enabled
      m_props.registerObserver(this);

      // When analyze mode is on, initializeStoredProperties prints the settings and ends the JVM.
      g_AnalyzeEnv = m_props.getBoolean(this, "com.syrorio.srv.analyze.env", false);
      
      // The sentinel -999 means no verbose level was given, and then m_vout stays null.
      int lvl = m_props.getInteger(this, "com.syrorio.srv.verbose.print.level", -999);

      if (lvl != -999) {
         String outfile = m_props.getString(this, "com.syrorio.srv.verbose.print.file", null);

         if (null == outfile) {
            m_vout = new AgVerbosePrintWriter(lvl);
         }
         else {
            m_vout = new AgVerbosePrintWriter(lvl, outfile);
         }
      }

      if (null != m_vout) {
         m_vout.println(1, "++ server initializing started");
      }

      try {
         if (null != m_vout) {
            m_vout.println(2, " >> initializing registry");
         }

         DBRegistry.initialize();

         if (null != m_vout) {
            m_vout.println(3, " << registry initialized");
         }
      }
      catch (Exception e) {
         throw new ServerHandlerInitException(e, HttpdRsrc.getIC(),
                 144, null, null);
      }

      String pkgProp = System.getProperty("java.protocol.handler.pkgs");
      if (pkgProp != null) {
         // URL handler packages are joined with "|", so "a.b" becomes "a.b|com.syrorio.srv.net".
         pkgProp = pkgProp + "|com.syrorio.srv.net";
      }
      else {
         pkgProp = "com.syrorio.srv.net";
      }
      System.setProperty("java.protocol.handler.pkgs", pkgProp);

      // A new UUID is generated on each start and returned by getServerUUID.
      m_UUID = UUID.generate().toString();

      // get basic server properties
      initializeProperties();
      
      if (null != m_vout) {
         m_vout.println(1, "++ server initializing SilverStream databases");
      }

      // initialize databases for configuration data
      initializeDatabases();

      initializeClientPKCS12Info();

      // initialize secure server sockets and secure listeners
      initializeServerSockets();

      initializeUnixUser();

      // disableMemMonitor defaults to true, so the memory monitor is created only when that
      // property is explicitly false.
      if (! m_props.getBoolean(this, "com.syrorio.srv.disableMemMonitor", true)) {
         m_memoryUsageMonitor = new AgoMemoryUsageMonitor(this);
      }

      // The ORB must be up before the transaction manager and the remote objects.
      initializeOrbPlatform();

      if (null != m_vout) {
         m_vout.println(1, "++ server initializing transaction manager");
      }

      // initialize transaction manager
      initializeTransactionManager();

      initializeJDBCConnectionFactories();

      // initialize content cache
      m_contentCache = new AgContentCache(m_contentCacheMemoryMaxContentSize,
                                          m_contentCacheMemoryMaxSize,
                                          m_contentCacheDiskMaxContentSize,
                                          m_contentCacheDiskMaxSize,
                                          m_contentCacheDiskDirectory);

      m_contentCache.enableCache(m_contentCacheEnabled);

      // check the database schemas, exit if they are not in sync
      if (m_checkDBSchema) {
         if (null != m_vout) {
            m_vout.println(1, "++ checking database schemas");
         }

         Vector emsgs = checkAllDBSchemas();
         if (null != emsgs) {
            displayMessages(emsgs);

            // With m_exitIfDBsNotSynced set, a schema mismatch ends the JVM with exit status 777
            // after printing the messages.
            if (m_exitIfDBsNotSynced) {
               System.exit(777);
            }
         }
      }

      /* Initialize the resources create and configure ResourceStoreMgr */
      initializeResourceStoreManager();

      /* create root resource. */
      initializeRootResource();

	  // A Windows service never gets the interactive shell.
	  if (g_startcmdShell && windowsServiceName == null) 
         g_cmdShell =  AgCommandShell.getCommandShell();


      /*
      ** load the user data
      */
      initializeUserManager();

      // access & error loggers
      initializeLogger();

      /*
      ** initialize timer manager
      */
      initializeTimerManager();

      initializeResultTM();

      /*
      ** Initialize core framework features (e.g., security)
      */
      if (null != m_vout) {
         m_vout.println(1, "++ initializing security");
      }

      AgPrincipal.initialize(this);

      NTSystem.initialize(this);

      // The upgrades need the root resource, which initializeRootResource created above.
      upgradeResourcesToV3();

      /* Update all AgPrincipal resources */
      updateAgPrincipals();

      /* Update LDAP principals */
      updateLdapPrincipals();

      /*
      ** Update the details of the dispatch table
      */
      updateDispatcherTable();

      /*
      ** Initialize support for server agents.
      */
      initializeObjectHolders();

      initializeAgentTM();

      /*
      ** Initialize loader managers
      */
      m_treeLoaderMgr = new AgoTreeLoaderMgr(this);

      m_packageLoaderMgr = new AgoPackageLoaderMgr(this);

      m_jarLoaderMgr = new AgoJarLoaderMgr(this);

      m_pageLoaderMgr = new AgoPageLoaderMgr(this);

      m_filesystemLoaderMgr = new AgoFilesystemLoaderMgr(this);

      // The naming builder is installed before initializeRemoteObjects creates its InitialContext.
      initializeNameSpace();

      initializeRemoteObjects();

      /*
      ** start JMS server if configured
      */
      if (m_jms_server_launch) {
         startJbrokerMQServer();
      }

      initializeEJB();

      initializeDirectoryListSecurity();

      /*
      ** remaining components.
      */
      if (! AGC.isOS_Linux  &&  ! AGC.isOS_SolarisIntel) {
         if (m_runFulcrum) {
            if (null != m_vout) {
               m_vout.println(1, "++ initializing full text indexer");
            }

            FullTextIndexer.initialize(this, getClientDebug(), g_fulcrumHackInUse);
         }
      }

      // initialize mail service
      initializeMail();

      /*
      ** Initialize the clustering before business objects are loaded
      */
      initializeCluster(props);

      /*
      ** load the agent-hosting business objects
      */
      initializeBusObjs(true);
      
      // Recover pending transactions
      recoverTransactions();

      /*
      ** complete the loading of the remaining business objects
      */
      initializeBusObjs(false);


      /*
      ** fire the server start listeners
      */

      if (runServerAgents()) {
         EJBSession s = (EJBSession) this.getEJBSession();

         try {
            AgiServer srv = s.getAgiServer();
            srv.fireServerStartListeners();
         }
         finally {
            s.removeEJBSession();
         }
      }

      // start all the client processors (threads) & thread watcher
      m_pool = new ClientPool(this);

      // Start session handling capabilities (scheduling etc)
      m_sessmgr = new SilverSessionManager(this);

      m_sessmgr.start();

      // Start invalid session watcher
      int sessionWatcherInterval = m_props.getInteger(this, "com.syrorio.srv.http.sessionWatcherInterval", 0);
      boolean sessionWatcherDebug = m_props.getBoolean(this, "com.syrorio.srv.http.sessionWatcherDebug", false);

      if (sessionWatcherDebug) {
         System.out.println("httpd.initialize: sessionWatcherInterval=" + sessionWatcherInterval);
      }

      // The invalid-session watcher runs only for a positive interval.
      if (sessionWatcherInterval > 0)
         m_sessmgr.startSessionWatcher(sessionWatcherInterval, sessionWatcherDebug);

      initializeThread();

      /*
      ** start threads for Load Manager components
      */
      initializeLoadMgr();
      

      /*
      * Set the interval of the thread that pings dead JDBC connections
      */

      AmbryDeadConnectionPinger.getDeadConnectionPinger().setInterval(m_jdbcConnPingInterval);

      // stdout and stderr are redirected last, so earlier startup output still reaches the
      // console.
      if (m_rbFlag) {
        System.out.println("redirecting stdout/stderr to files in directory <" + m_rbOutputDir + ">");
        AgRingBuffer rb = null;
        
        try {
          rb = new AgRingBuffer(m_rbMaxLen,m_rbMaxFiles,m_rbOutputDir,"extend");
        } catch (FileNotFoundException ex) {
          System.out.println("Failed to create ring buffer, ex=<"+ex.getMessage()+">");
        }
       
        if (rb!=null){
          System.setErr(rb);
          System.setOut(rb);
        }
      }

      // server is now in running state
      m_runState = 1;

   }

     /**
    * Create new server instance and initialize it with given arguments.
    */
   public ServerHandler clone(String id, DaemonProperties props) throws ServerHandlerInitException {
     // Object.clone makes a shallow copy, so every field not reset below is shared with the
     // original, including databases, the ORB, the logger and the session manager.
     httpd server = null;

     try {
        server = (httpd) clone();
     }
      catch (CloneNotSupportedException ex) {
         throw new ServerHandlerInitException(getClass().getName() + ": clone not supported !" );
      }

      // set required parts of the clone (identifier, properties)
      server.m_url    = null;
      server.m_identifier = id;
      server.m_props = props;

      // register new server instance as observer of cached properties
      server.m_props.registerObserver(server);

      // initialize remaining parts
      server.initializeProperties();
      server.initializeRootResource();
      server.initializeServerSockets();
      server.initializeTimerManager();
      server.initializeThread();

      // start all the client processors (threads) & thread watcher
      server.m_pool = new ClientPool(server);

      return( server);
   }

   public static void main (String[] args) {
   	// The system class loader is installed when the main thread has no context loader.
   	if ( Thread.currentThread().getContextClassLoader() == null ) {
 		Thread.currentThread().setContextClassLoader( ClassLoader.getSystemClassLoader() );
   	}

      try {
         // g_server is assigned before AgRuntime.init, because AgSessionListMux receives it.
         g_server = new httpd();

         if( ! g_initializedAGC) {
             AgRuntime.init(args, new AgSessionListMux(g_server));

             AgAdmin.setRunningInServer();

             g_initializedAGC = true;
         }

         String cmdid =  "http-server";

         // Setup cached properties
         DaemonProperties props = new DaemonProperties();
         // The initial property set is a copy of the system properties.
         props.setAllProperties(System.getProperties());

         g_console = new HttpdConsole(args, g_server, props);
         Debug.init();
         
         g_server.initialize(cmdid, props);

         // Set only after initialize returns, so bootComplete stays false throughout startup.
         m_bootSequenceComplete = true;
         
         if(!AGC.isOS_Linux  && !AGC.isOS_SolarisIntel){
        	 if(g_server.m_runFulcrum){
        		 // This flag is set after initialize has already started the indexer with it
        		 // false; cleanup reads it later.
        		 g_fulcrumHackInUse = AGC.getOSType() != "AnyWindows";
		        if(g_fulcrumHackInUse){
		        	FullTextHelper.performFTTask();
		        }
			 }
         }
      }
      catch (Throwable e) {
         // Any Throwable during startup is fatal and ends the JVM with status 1.
         g_server.fatal(e, HttpdRsrc.getString(11));
      }
   }

   /**
    * Counts a started listener.
    * @return false if server is about to stop else true
    */
   public boolean listenerStarted() {
      // Refuses new listeners once the state is FINISHING; otherwise counts one more running
      // listener.
      if (m_runState == 4) {
         return false;
      }

      m_listenerCount++;
      return true;
   }

   /**
    * Pass the socket (client connection for request) to the
    * thread manager, if it has been initialized.
    */
   public void handleConnection(Socket sc) {
      // only handle the connection if not stopping server
      if (m_runState == 4) {
         // A socket that arrives while stopping, or before the pool exists, is left unhandled.
         return;
      }

      if (sc != null && m_pool != null) {
         m_pool.handleConnection(sc);
      }
   }

   public void handleConnection(Socket sslsc, AgLoginContext lc, boolean bValidCert) {
     // only handle the connection if not stopping server
     if (m_runState == 4) {
         return;
     }

     if (sslsc != null && m_pool != null) {
       // validity depends on the client certificate request level
       boolean bValid;
       // Levels 0 to 2 accept every connection; levels 3 and 4 need a valid certificate; levels 5
       // and 6 need a valid certificate and a login context.
       if (m_client_CertReqLevel <= 2) {
           bValid = true;
       }
       else if (m_client_CertReqLevel >= 5) {
           bValid = bValidCert && lc != null;
       }
       else {
           bValid = bValidCert;
       }

       // At level 6 the context is logged out and the connection continues anonymously. A null
       // context does no harm, because the exception is swallowed.
       if (m_client_CertReqLevel == 6) {
           try { lc.logout(); } catch (Exception ignored) {}
           lc = null;
       }

       m_pool.handleConnection(sslsc, lc, bValid);
     }
   }

   /**
    * Inform the server instance that a listener has finished.
    * The server instance maintains a reference count of the number of
    * listeners currently running.
    */
   public void listenerEnded() {
      // Counterpart of listenerStarted.
      m_listenerCount--;
   }

   /**
    * Return the session manager.
    */
   public SilverSessionManager getSessionManager() {
      return m_sessmgr;
   }

   public static Enumeration enumerateKnownWebbaseNames() {
      // The webmaster enumerates the names of all known webbases.
      final AgWebbaseMgr mgr = AgWebbaseMgr.getWebbaseMgr();

      return mgr.getWebmaster().enumerateNames();
   }

   // --- Methods for ObjectHolders

   public ObjectHolder getInvokedObjectHolder() {
      return m_invokedEventListeners;
   }

   public ObjectHolder getDataSourceObjectHolder() {
      return m_dataSourceEventListeners;
   }

   public ObjectHolder getClusterObjectHolder() {
      return m_clusterEventListeners;
   }

   public ObjectHolder getScheduledObjectHolder() {
      return m_scheduledEventListeners;
   }

   public Hashtable getScheduledTimers() {
      return m_ScheduledTimers;
   }

   public ObjectHolder getServletObjectHolder() {
      return m_httpEventListeners;
   }

   public ObjectHolder getServerObjectHolder() {
      return m_serverEventListeners;
   }

   public boolean runServerAgents() {
      return m_runStartAgents;
   }

   private void initializeObjectHolders() {
      // create event listener holders.
      m_invokedEventListeners   = new ObjectHolder("Invoked");
      m_scheduledEventListeners = new ObjectHolder("Scheduled");
      m_ScheduledTimers         = new Hashtable();
      m_httpEventListeners      = new ObjectHolder("Servlet");
      m_serverEventListeners    = new ObjectHolder("Server");
      m_dataSourceEventListeners = new DSOObjectHolder("DataSource");
      m_clusterEventListeners    = new ObjectHolder("Cluster");
   }



  private void initializeOrbPlatform() 
  {
    AgiOrbInit orbInit = null;

    if (null != m_vout)
      m_vout.println(1,"++ initializing for EJB");
	
    // Each failure below prints and logs a message, then returns without an ORB platform. Only a
    // failed orbInit.initialize is fatal.
    if (m_orbPlatformMetaFile == null) 
    {
      System.out.println("initializeOrbPlatform: " 
			 + HttpdRsrc.getIC().getString(181) 
			 + HttpdRsrc.getIC().buildMessage(182, "com.syrorio.orb.orbplatforms", null));
      errlog("initializeOrbPlatform: " 
	     + HttpdRsrc.getIC().getString(181) 
	     + HttpdRsrc.getIC().buildMessage(182, "com.syrorio.orb.orbplatforms", null));
      return;
    }

    try 
    {
      g_orbmgr = AgoOrbPlatformMgr.initialize(m_orbPlatformMetaFile);
    } 
    catch (Exception e) 
    {
      System.out.println("initializeOrbPlatform: " 
			 + HttpdRsrc.getIC().getString(181) 
			 + HttpdRsrc.getIC().buildMessage(183, m_orbKey, e.getMessage()));
      errlog("initializeOrbPlatform: " 
	     + HttpdRsrc.getIC().getString(181) 
	     + HttpdRsrc.getIC().buildMessage(183, m_orbKey, e.getMessage()));
      return;
    }

    if (false == g_orbmgr.isSupportedPlatform(m_orbKey)) 
    {
      System.out.println("initializeOrbPlatform: " + HttpdRsrc.getIC().getString(181) + HttpdRsrc.getIC().buildMessage(184, m_orbKey, null));
      errlog("initializeOrbPlatform: " + HttpdRsrc.getIC().getString(181) + HttpdRsrc.getIC().buildMessage(184, m_orbKey, null));
      return;
    }
    try 
    {
      
      m_orbPlatform = g_orbmgr.getPlatform(m_orbKey);
      if (null == m_orbPlatform) 
      {
	System.out.println("initializeOrbPlatform: " + HttpdRsrc.getIC().buildMessage(185, m_orbKey, null));
	errlog("initializeOrbPlatform: " + HttpdRsrc.getIC().buildMessage(185, m_orbKey, null));
	return;
      }

      if (null == (orbInit = m_orbPlatform.getOrbInit())) 
      {
	System.out.println("initializeOrbPlatform: " + HttpdRsrc.getIC().buildMessage(186, m_orbKey, null));
	errlog("initializeOrbPlatform: " + HttpdRsrc.getIC().buildMessage(186, m_orbKey, null));
	return;
      }
      
      java.util.Properties orbProps = m_orbPlatform.getProps();
      
      // The name-service port message prints even when the port is -1.
      System.out.println(HttpdRsrc.getIC().buildMessage(149, HttpdRsrc.getString(2), String.valueOf(m_srvNameServicePort)));
      if (-1 != m_srvNameServicePort) 
      {
	orbProps.setProperty("com.syrorio.srv.nameServicePort", 
			     String.valueOf(m_srvNameServicePort));
      }
      if (m_agent_debug > 0) 
      {
	orbProps.setProperty("com.syrorio.srv.orbDebug", String.valueOf(m_agent_debug));
      }
      
      orbProps.setProperty("com.syrorio.srv.hostName", getHost());
      
      // The transaction manager's system properties are set before the ORB initializes.
      AgTransactionManager.setSystemProps(this, m_props);
      
      AgSSLHelper agSSLhelper = new AgSSLHelper(getCertHostname(), true, false);
	
      // With a certificate, the ORB is initialized for SSL with the combined cipher suites and the
      // SSL3/TLS1 switches; without one, it is initialized plain.
      if (agSSLhelper.haveCert()) 
      {
	if (false == orbInit.initialize(orbProps, 
					getServerCS(),
					getProperties().getBoolean(this, "com.syrorio.srv.https.allow_ssl3", true),
					getProperties().getBoolean(this, "com.syrorio.srv.https.allow_tls1", true),
					agSSLhelper.getPrivateKey(),
					agSSLhelper.getCertificates(),
					agSSLhelper.getCACertificates())) 
	{
	  agSSLhelper.cleanUp();
	  fatal(HttpdRsrc.getIC().buildMessage(152, m_orbKey, "")); 
	}
      } 
      else 
      {
	if (false == orbInit.initialize(orbProps)) 
	{
	  fatal(HttpdRsrc.getIC().buildMessage(152, m_orbKey, "")); 
	}
      }

    } 
    catch (OrbNotSupportedException x) 
    {
      errlog("initializeOrbPlatform exception " +
	     AgoException.getExceptionMessage(x) );
      System.out.println("initializeEJB exception " +
			 AgoException.getExceptionMessage(x) );
    }
  }

  private void initializeNameSpace() throws ServerHandlerInitException
  {
    AgMetaData meta = null;
    try 
    {
      String propsName;
      // The com.syrorio.srv.namespace property overrides m_nameSpaceMetaFile. With neither set, no
      // metadata is read and the env gets no AgMetaData entry.
      propsName = m_props.getString(this, "com.syrorio.srv.namespace", m_nameSpaceMetaFile);
      if (propsName != null) 
      {
	File metaNSFile = new File(propsName);
	FileInputStream in = new FileInputStream(metaNSFile);
	meta = MetaDataParser.fromStream(in);
	if (meta != null) {
	  // Only the child "Server" entry whose Name is "Http Server" is kept.
	  meta = meta.findChild("Server", "Name", "Http Server");
	}
	in.close();
      }
    } 
    catch (Exception e) 
    {
      e.printStackTrace();
      throw new ServerHandlerInitException("Error getting name server configuration information: " + e);
    }

    Hashtable env = new Hashtable();

    // The environment names the static g_server, not necessarily this instance.
    env.put("NameServicePort", new Integer(g_server.getNameServicePort()));
    env.put("SilverStream Server", g_server);
    if (meta != null) env.put("SilverStream Context AgMetaData", meta);
    try 
    {
      // The builder can be set only once per JVM, so later calls keep the first builder.
      if (!NamingManager.hasInitialContextFactoryBuilder()) 
      {
	NamingManager.setInitialContextFactoryBuilder(new AgInitCtxFactoryBuilder(env));
      }
    } 
    catch (NamingException ex) 
    {
      throw new AgoApplicationException(ex, UtilStrings.getIC(), 65);
    }
  }
  
  private void initializeDirectoryListSecurity()
  {
    String resURL = "SilverStream/DirectoryListSecurity";
    try {
      // The resource is looked up from the webmaster root; upgradeResourcesToV3 has already
      // created it if it was missing.
      HTTPResource webmasterRoot = (HTTPResource)((AgWebbaseMgr.getWebbaseMgr( )).getWebmaster( )).getRootResource( );
      m_directoryListResource  = (AgDirectoryListResource)HTTPResource.lookupResource (webmasterRoot, resURL);
      if (m_directoryListResource == null) {
        throw new AgoApplicationException(null, HttpdRsrc.getIC(), 159, resURL, null);
      }
    }
    catch (Exception ex)
    {
      throw new AgoApplicationException(ex, HttpdRsrc.getIC(), 159, resURL, null);
    }
  }
  
  protected void initializeRemoteObjects() throws ServerHandlerInitException
  {
    Context ctx = null;
    try 
    {
      // Initialize CSIv2 Support
      AgoOrbSingleton orbS = AgoOrbSingleton.getOrbSingleton();
      // Login context stack
      m_currentLoginContextStack = new AgoLoginContextStack(this);
      // Associate with main thread
      AmbryThread.setLoginContextStack(m_currentLoginContextStack);

      // Authenticator
      SecurityCurrent securityCurrent = orbS.getSecurityCurrent();
	
      m_authenticator = 
	      new AgoCsiv2Authenticator(m_userManager, securityCurrent);

      // Security policies manager
      AgoCsiv2SecurityPolicyMgr policyMgr = 
	      new AgoCsiv2SecurityPolicyMgr(this, securityCurrent);
      // Set realm mapping for client
      policyMgr.setLocalToCsiv2RealmMap(createClientToCsiv2RealmMap());
      // The realm maps come from the static pairs, so CERT translates to certificate and back.
      policyMgr.setCsiv2ToLocalRealmMap(createCsiv2ToServerRealmMap());
      m_securityPolicyMgr = policyMgr;
      
      ctx = new InitialContext();
      
      m_rootPOA = (POA)orbS.getOrb()
	      .resolve_initial_references( "RootPOA" );

      Policy secPolicy = (Policy)null;
      Policy[] poaPolicy = null;
      Policy[] otsPolicy = null;

      // The SSL policy is added only when IIOP SSL is on and a certificate exists.
      if( m_rmi_IIOP_SSL )
      {
         //
         // First, if we have CSIv2 SSL certificate configuration,
         // setup SSL policy based on 1) active security ciphersuites;
         // and 2) client is not required to authenticate itself.
         // Otherwise, standard IIOP will happen.
         //
	AgSSLHelper agSSLhelper = new AgSSLHelper(getCertHostname(), true, false);
	if (agSSLhelper.haveCert()) 
	{
           secPolicy = 
	     (org.omg.CORBA.Policy) getSecurityPolicyForServerObject(
		getServerCS(), false );
           poaPolicy = new Policy[] 
	   { 
             m_rootPOA.create_id_assignment_policy( IdAssignmentPolicyValue.SYSTEM_ID ),
             m_rootPOA.create_lifespan_policy( LifespanPolicyValue.TRANSIENT ),
             secPolicy
           };

           otsPolicy = new Policy[]
           {
             m_rootPOA.create_id_assignment_policy( IdAssignmentPolicyValue.SYSTEM_ID ),
             m_rootPOA.create_lifespan_policy( LifespanPolicyValue.TRANSIENT ),
             secPolicy,
	     AgoOrbSingleton.getOrbSingleton().getOTSPolicy()
           };
        }
      }

      //
      // Settings for non-SSL
      //
      if (poaPolicy == null)
      {
        poaPolicy = new Policy[] 
	{ 
	  m_rootPOA.create_id_assignment_policy( 
		IdAssignmentPolicyValue.SYSTEM_ID ),
	  m_rootPOA.create_lifespan_policy( 
		LifespanPolicyValue.TRANSIENT )
	};

        otsPolicy = new Policy[]
        {
	 m_rootPOA.create_id_assignment_policy( 
		IdAssignmentPolicyValue.SYSTEM_ID),
	 m_rootPOA.create_lifespan_policy( 
		LifespanPolicyValue.TRANSIENT ),
	                AgoOrbSingleton.getOrbSingleton().getOTSPolicy()
        };

      }

      if (m_listen_RMI_IIOP)
      {
	// The server object is exported only when RMI/IIOP listening is enabled.
	String serverName = orbS.getCorbanameUrl("SilverStream-Server");
	
	// create server object implementation
	// create server POA
	m_remoteServer = new AgoRMIServer( this, serverName );
	m_serverPOA = m_rootPOA.create_POA( "sssw/SilverStream-Server", 
		m_rootPOA.the_POAManager(), poaPolicy );
        m_serverPOA.the_POAManager().activate();
	
	//
	// initialize stub
	Tie tie = (Tie)
	  Class.forName("com.syrorio.srv.http.AgoRMIServerPOATie").newInstance();
	tie.setTarget( m_remoteServer );
	Servant serverServant = (Servant)tie;
	//
	// activate tied object
	AgiRemoteServer serverRef = (AgiRemoteServer)javax.rmi.PortableRemoteObject.narrow(m_serverPOA.create_reference(
						 serverServant._all_interfaces(null, null)[0] ), AgiRemoteServer.class);
	// The object is activated under the ID taken from its own reference, so the reference and the
	// servant match.
	m_serverPOA.activate_object_with_id( m_serverPOA.reference_to_id((org.omg.CORBA.Object)serverRef ), serverServant );
	//
	//
	// register server object for RMI access
	ctx.rebind( serverName, serverRef );
	
	// print message for access point
	if (getAgentDebug() > 0) 
	{
	  System.out.println( "Server object exported for RMI access via: " + serverName  );
	}
      }

      // The transaction object is always exported, whatever the RMI/IIOP setting.
      m_remoteTrans = new AgoRemoteUserTransaction(this);
      m_transPOA = m_rootPOA.create_POA( "sssw/SilverStream-Transaction", 
                m_rootPOA.the_POAManager(), otsPolicy );
      m_transPOA.the_POAManager().activate();

      //
      // Initialize stub for Transaction object
      Tie tie = (Tie)
          Class.forName("com.syrorio.srv.trans.AgoRemoteUserTransactionPOATie").newInstance();
      tie.setTarget( m_remoteTrans );
      Servant transServant = (Servant)tie;
      //
      // activate tied object
      AgiRemoteUserTransaction transRef = (AgiRemoteUserTransaction)
          javax.rmi.PortableRemoteObject.narrow(m_transPOA.create_reference(
              transServant._all_interfaces(null, null)[0] ), AgiRemoteUserTransaction.class);
      
      m_transPOA.activate_object_with_id( m_transPOA.reference_to_id((org.omg.CORBA.Object)transRef ), transServant );

      // register usertransaction object for RMI access
      String transName = orbS.getCorbanameUrl("SilverStream-UserTransaction");
      ctx.rebind( transName, transRef );

      // print message for access point
      if (getAgentDebug() > 0) 
      {
	System.out.println( "User Transaction object exported for RMI access via: " + transName );
      }

      ////////////////////////////////
      // Next create the POAs that will be used for creation of the session beans POAs
      ////////////////////////////////
      //
      // POA for session beans
      m_sessPOA = m_rootPOA.create_POA( "sssw/SilverStream-Session", 
		m_rootPOA.the_POAManager(), poaPolicy );
      //
      m_sessPOA.the_POAManager().activate();
    } 
    catch ( Exception x) 
    {
      x.printStackTrace();
      errlog("initializeRemoteObjects exception " +
	     AgoException.getExceptionMessage(x) );
      // The message depends on whether the server object was created before the failure.
      if( m_listen_RMI_IIOP && null == m_remoteServer )
      {
	System.out.println( "Exception initializing server for RMI access: " + 
		AgoException.getExceptionMessage(x)  );
      }
      else
      {
          System.out.println( "Error creating user transaction object: " + x );
      }
      throw new ServerHandlerInitException(this.getClass().getName() + ": " + x.getMessage());
    }
    finally 
    {
      // The naming context is always closed.
      if (ctx != null) {try { ctx.close();} catch (NamingException e) {} }
    }
  }

  private void startJbrokerMQServer ()
  {
    int pingResult = pingJbrokerMQServer();
    
    switch (pingResult)
    {
    // 0 means the broker is running, 1 that it should be spawned, and 2 that the port is busy.
    case 0:// MQ running do nothing
      break;
    case 1:// MQ is not running - start it
	spawnJbrokerMQServer();
	break;
    case 2:// MQ is perhaps in the middle of starting or it is some where else
      // so check for the port to become free and in case we time out print 
      // an error message and continue
      {
	// The loop sleeps 250 ms up to 120 times, so it waits 30 seconds at most.
	int retryCount = 120; // 30 seconds
	
	while(retryCount-- > 0)
	{
	  try
	  {
	    Thread.sleep(250);
	  }
	  catch(InterruptedException ex){}
	  
	  pingResult = pingJbrokerMQServer();
	  
	  if (pingResult == 1)
	  {
	    spawnJbrokerMQServer();
	    break;
	  }
	  else if (pingResult == 0)
	  {
	    break;
	  }
	}
	// If the port is still busy after the wait, a message is printed and startup continues.
	if (pingResult == 2)
	{
	  System.out.println(HttpdRsrc.getString(173)); // JMQ not started
	}
	break;
      }
    }
  }

  private int getJbrokerMQPort()
  {
    // The broker port is read from msgsvc.properties. A missing, non-positive or unparsable port,
    // or an unreadable file, gives -1; "0", for example, gives -1.
    String fileName = AGC.getJbrokerMQLibPath() + File.separator + "msgsvc.properties";
    FileInputStream is = null;
    java.util.Properties props = null;
    int port = -1;
    
    try 
    {
      is = new FileInputStream(fileName);
      if (is != null)
      {
	props = new java.util.Properties();
	props.load(is);
	String portStr = props.getProperty("msgsvc.port");
	
	if (portStr != null)
	{
	  port = Integer.parseInt(portStr);
	  if (port <= 0) port = -1;
	}
      }
    }
    catch (IOException IOE){return -1;}
    catch(NumberFormatException ex){return -1;}
    finally
    {
      if (is != null) {try { is.close();} catch (IOException e) {} }
    }

    return port;
  }
  /*
   * The return values of this method are:
   *  0: MQ is running
   *  1: MQ is not running
   *  2: MQ is perhaps in the process of starting up, or it's some other 
   *        process which is using this port.
   */
  private int pingJbrokerMQServer()
  {
    int port =  getJbrokerMQPort();
    
    // An unknown port prints a message and returns 0, so nothing is spawned.
    if (port == -1)
    {
      System.out.println(HttpdRsrc.getString(174)); // could not estimate port
    }
    else
    {
      try
      {
	AgoOrbSingleton orbS = AgoOrbSingleton.getOrbSingleton();
	ORB orb = orbS.getOrb();
	
	// The broker is pinged with a corbaloc URL: host "srv" and port 9000 give
	// "corbaloc:iiop:srv:9000/$MessageBroker".
	String url = "corbaloc:iiop:" + getHost() + 
	                                   ":" + port + "/" + "$MessageBroker";
	MessageBroker broker = (MessageBroker)orb.string_to_object(url);
	String name = broker.getName();
	
	if (m_jms_debug > 0)
	{
	  System.out.println(
	   HttpdRsrc.getIC().buildMessage(175, name, ("" + port)) + new Date());
	}
      }
      catch(JMSException jex)
      {
	// A JMSException is printed and counts as running.
	jex.printStackTrace();
      }
      catch(SystemException sex) 
      {
	// After a CORBA SystemException, the port is probed by binding it: a free port means not
	// running (1), a busy one means starting or foreign (2).
	try
	{
	  ServerSocket ss = new ServerSocket(port);
	  ss.close();
	  return 1;
	}
	catch (IOException ex)
	{
	  if (m_jms_debug > 1)
	  {
	    System.err.println("ping failed but port " 
		+ port + " is in use, waiting ...");
	  }
	  return 2;
	}
      }
    }
    return 0;
  }

  private int getReservedSecurePort() throws Exception
  {
    // Without a range this returns 0. Otherwise the first call returns the minimum and every later
    // call throws.
    if (m_srvIiopSslPortMin == -1)
    {
	return 0;
    }
    
    int port = m_srvIiopSslPortMin + m_reservedSecurePort;
    m_reservedSecurePort++;
    if (m_reservedSecurePort > 1)
    {
	// none -- this can happen
	throw new AgoApplicationException("No reserved secure ports left!");
    }
    return port;
  }

  ///////////////// MQ server spawning
  private void spawnJbrokerMQServer()
  {
    String startDir = getJMQStartCmd();

    if (m_jms_debug > 1)
    {
      System.out.println(" Executing startdir " + startDir);
    }
	
    // there is a possible deadlock situation running a sub process
    // output = mqcontrol start > Out.txt 2>Err.txt 
    // So, let's read the stream
    try
    {
      // g_shutdownJMQ is set right after launch, so cleanup stops this broker.
      g_jmq_process = Runtime.getRuntime().exec(startDir);
      g_shutdownJMQ = true;
      // The start wait elapses before stdin is closed and stdout and stderr are drained.
      Thread.sleep(m_jms_serv_start_wait); // wait while MQ is coming up
      
      g_jmq_process.getOutputStream().close();

      g_startInputStrCsr = new StreamConsumer(g_jmq_process.getInputStream(),
						    true);
      g_startErrStrCsr = new StreamConsumer(g_jmq_process.getErrorStream(), 
						false);
    }
    catch (IOException ex)
    {
      String msg = ex.getMessage();
      
      // the exception message may be empty
      if (msg == null || msg.length() == 0)
	msg = ex.toString();
      
      System.out.println(
	HttpdRsrc.getIC().buildMessage(177, msg, null));
    }
    catch (InterruptedException ie) {}
  }

  ///////////////// End of MQ server spawning

    private String getJMQStartCmd()
    {
        int port = getJbrokerMQPort();
        String jMQExecPath = AGC.getJbrokerMQExecPath("");
        // The last separator segment is dropped from the executable path, so "a/b/c" becomes
        // "a/b".
        jMQExecPath = jMQExecPath.substring(0, jMQExecPath.lastIndexOf(File.separator));

        // Assemble the JMQ start command
        String startDir  = AGC.getJavaDir() + " -cp ";
        // The classpath is quoted on Windows.
        if (AGC.isOS_AnyWindows)
            startDir += "\"" +  getJMQClasspath() + "\"";
        else    
            startDir += getJMQClasspath();

        startDir += " -DORBDefaultInitRef=" + AgoOrbSingleton.getOrbSingleton().getCorbanameUrl(getHost(), port, null);
        startDir += " -DORBPort=" + port;

        if (m_host != null)
            startDir += " -DORBHost=" + m_host;

        if (null != m_jms_serv_options) // Add optional broker server options
        {
            startDir += " " + m_jms_serv_options + " ";
        }

        // Debug level 1 adds broker debugging; higher levels also add ORB debugging.
        if (m_jms_debug == 1)
            startDir += " -DJMQDebug=true";   // to enable broker output
        else if (m_jms_debug > 1)
            startDir += " -DJMQDebug=true -DORBDebug=true"; // enable orbserver message trace
        // Now get broker executable
        if (AGC.isOS_AnyWindows)
        {
            startDir += " -Dcloudscape.system.home=\"" + jMQExecPath + "\""
                     + " com.syrorio.jms.server.JMSServer" + " -props " + "\"" + AGC.getJbrokerMQLibPath() + File.separator + "msgsvc.properties" + "\"";
        }
        else
        {
            startDir += " -Dcloudscape.system.home=" + jMQExecPath
                     + " com.syrorio.jms.server.JMSServer" + " -props " + AGC.getJbrokerMQLibPath() + File.separator + "msgsvc.properties";
        }

        System.out.println(HttpdRsrc.getIC().buildMessage(178, getHost(), "" + port));
        return startDir;
    }

    /**
     * Computes classpath to use for JMQ broker server process
     */
    private String getJMQClasspath()
    {
        String systemClasspath = System.getProperty("java.class.path", ".");

        // The classpath is the MQ lib path, a path separator, the MQ jar list, then the JVM's own
        // classpath.
        return AGC.getJbrokerMQLibPath() + File.pathSeparator
            + AGC.getJbrokerMQLibJarsZips() + systemClasspath;
    }

    // Builds the default client-to-CSIv2 realm map
    private Map createClientToCsiv2RealmMap()
    {
        if (g_clientToCsiv2RealmMap == null)
        {
            return null;
        }

        Map map = new HashMap();

        //again, even is key, odd is default
        for (int i = 0; i < g_clientToCsiv2RealmMap.length; i = i+2)
        {
            if (map.get(g_clientToCsiv2RealmMap[i]) == null)
                    map.put(g_clientToCsiv2RealmMap[i], g_clientToCsiv2RealmMap[i+1]);
        }
        return map;
    }

    // Builds the default CSIv2-to-server realm map
    private Map createCsiv2ToServerRealmMap()
    {
        if (g_csiv2ToServerRealmMap == null)
        {
            return null;
        }

        Map map = new HashMap();

        //again, even is key, odd is default
        for (int i = 0; i < g_csiv2ToServerRealmMap.length; i = i+2)
        {
            if (map.get(g_csiv2ToServerRealmMap[i]) == null)
                    map.put(g_csiv2ToServerRealmMap[i], g_csiv2ToServerRealmMap[i+1]);
        }
        return map;
    }

    /**
     * Unbinds the server objects from the naming service.
     */
    public void unregisterRemoteObjects()
    {
        Context ctx = null;
        try
        {
            final AgoOrbSingleton orbS = AgoOrbSingleton.getOrbSingleton();
            ctx = new InitialContext();
            // The transaction name is always unbound, the server name only when it was exported;
            // all errors are ignored.
            if (null != m_remoteServer)
            {
                ctx.unbind(orbS.getCorbanameUrl("SilverStream-Server"));
            }
            ctx.unbind(orbS.getCorbanameUrl("SilverStream-UserTransaction"));
        }
        catch (Exception ignore)
        {
        }
        finally
        {
            if (ctx != null)
            {
                try
                {
                    ctx.close();
                }
                catch (NamingException e)
                {
                }
            }
        }
    }

    private void initializeEJB()
    {
        String wbn=null;

        if (null != m_vout)
        {
            m_vout.println(1, "++ initializing for EJB");
        }

        // Create stateful session bean failover recovery manager
        m_recoveryMgr = new AgoSessBeanRecoveryMgr(this);

        // Each webbase gets an EJB 1.x and an EJB 2 container. A failure for one database is
        // logged, and the loop continues with the next.
        Enumeration wbns = enumerateKnownWebbaseNames();
        if (wbns == null)
        {
            return;
        }

        AgiServer s = m_defaultSession.getAgiServer();
        while (wbns.hasMoreElements())
        {
            wbn = (String) wbns.nextElement();
            try
            {
                AgiDatabase db  = s.getDatabase(wbn);
                AmbryWebbase wb = AgWebbaseMgr.lookup(wbn);

                AgoEJBContainer cont = new AgoEJBContainer(this, db,
                    m_userManager, "EJB Container for " + wbn);
                AgoEJB2Container cont2 = new AgoEJB2Container(this, db,
                    m_userManager, "EJB Container for " + wbn);

                wb.setEJBContainer(cont);
                wb.setEJB2Container(cont2);
            }
            catch (DBXFailedToConnect x)
            {
                /* unable to connect the specified database. */
                errlog("initializeEJB exception " + AgoException.getExceptionMessage(x));
                System.out.println(
                    HttpdRsrc.getIC().buildMessage(18,
                        wbn, AgoException.getExceptionMessage(x)));
            }
            catch (DBXFailedInitialization x)
            {
                /* unable to create the driver for the database. */
                errlog("initializeEJB exception " + AgoException.getExceptionMessage(x));
                System.out.println(
                    HttpdRsrc.getIC().buildMessage(18,
                        wbn, AgoException.getExceptionMessage(x)));
            }
            catch (AgoApplicationException x)
            {
                /* general problem */
                errlog("initializeEJB exception " + AgoException.getExceptionMessage(x));
                System.out.println(
                    HttpdRsrc.getIC().buildMessage(18,
                        wbn, AgoException.getExceptionMessage(x)));
            }
        }
    }

    /** 
     * Initialize the business objects, or the resource adapters, in all databases.
     */
    private void initializeBusObjs(boolean isResourceAdapter)
    {
        if (null != m_vout)
        {
            m_vout.println(1, "++ initializing Business object manager");
        }

        String wbn=null;

        // The try surrounds the whole loop, so a failure for one database stops the remaining
        // ones, unlike initializeEJB.
        try
        {
            AgDirectoryResource root;

            root = (AgDirectoryResource)
                AgWebbaseMgr.getWebbaseMgr().getWebmaster().getRootResource();

            Enumeration wbns = enumerateKnownWebbaseNames();
            if (wbns == null)
            {
                return;
            }

            while (wbns.hasMoreElements())
            {
                wbn = (String) wbns.nextElement();

                HTTPResource r;
                r = root.lookup(wbn);

                // Databases with a webbase resource load through it; others go through
                // PvBusinessObject.
                if (r instanceof AgWebbaseResource)
                {
                    AgWebbaseResource wbr = (AgWebbaseResource)r;
                    if(isResourceAdapter)
                    {
                        if (agentDebug(1))
                        {
                            System.out.println("Initializing resource adapter objects in database: "+wbn);
                        }
                        wbr.loadWebbaseRoot(m_defaultSession);
                        AmbryWebbase wb = AgWebbaseMgr.lookup(wbn);
                        PvBusinessObject.initializeResourceAdapters(wb);
                    }
                    else
                    {
                        if (agentDebug(1))
                        {
                            System.out.println("Initializing business objects in database: "+wbn);
                        }
                        wbr.initializeBusObj(m_defaultSession);
                    }
                }
                else
                {
                    AmbryWebbase wb = AgWebbaseMgr.lookup(wbn);
                    if(isResourceAdapter)
                    {
                        PvBusinessObject.initializeResourceAdapters(wb);
                    }
                    else
                    {
                        PvBusinessObject.initializeBusObjs(wb);
                    }
                }
            }
        }
        catch (DBXFailedToConnect x)
        {
            /* unable to connect the specified database. */
            errlog("initializeBusObjs exception " + AgoException.getExceptionMessage(x));
            System.out.println(
                HttpdRsrc.getIC().buildMessage(18,
                    wbn, AgoException.getExceptionMessage(x)));
        }
        catch (DBXFailedInitialization x)
        {
            /* unable to create the driver for the database. */
            errlog("initializeBusObjs exception " + AgoException.getExceptionMessage(x));
            System.out.println(
                HttpdRsrc.getIC().buildMessage(18,
                    wbn, AgoException.getExceptionMessage(x)));
        }
        catch (InvalidResourceException x)
        {
            /* unable to get resource for the path. */
            errlog("initializeBusObjs exception " + AgoException.getExceptionMessage(x));
            System.out.println(
                HttpdRsrc.getIC().buildMessage(18,
                    wbn, AgoException.getExceptionMessage(x)));
        }
    }

    /** 
     * Stop all J2EE application servers in all databases.
     */
    private void stopApplications()
    {
        if (null != m_vout)
        {
            m_vout.println(1, "++ Stopping J2EE applications");
        }

        String wbn=null;

        // As in initializeBusObjs, the first database failure stops the loop.
        try
        {
            AgDirectoryResource root;

            root = (AgDirectoryResource)
                AgWebbaseMgr.getWebbaseMgr().getWebmaster().getRootResource();

            Enumeration wbns = enumerateKnownWebbaseNames();
            if (wbns == null)
            {
                return;
            }

            while (wbns.hasMoreElements())
            {
                wbn = (String) wbns.nextElement();

                if (agentDebug(1))
                {
                    System.out.println("Stopping applications in database: "+wbn);
                }
                AmbryWebbase wb = AgWebbaseMgr.lookup(wbn);
                PvBusinessObject.stopApplications(wb);
            }
        }
        catch (DBXFailedToConnect x)
        {
            /* unable to connect the specified database. */
            errlog("stopApplications exception " + AgoException.getExceptionMessage(x));
            System.out.println(
                HttpdRsrc.getIC().buildMessage(18,
                    wbn, AgoException.getExceptionMessage(x)));
        }
        catch (DBXFailedInitialization x)
        {
            /* unable to create the driver for the database. */
            errlog("stopApplications exception " + AgoException.getExceptionMessage(x));
            System.out.println(
                HttpdRsrc.getIC().buildMessage(18,
                    wbn, AgoException.getExceptionMessage(x)));
        }
    }

    // Hash of ObjectHolder objects by mail account
    private Hashtable m_mailListeners = new Hashtable(31);

    private void initializeMail()
    {
        // There is one holder per POP account, and polling is scheduled once all holders exist.
        if (m_popPollServers == null ) return;

        int len = m_popPollServers.size();
        for (int i = 0; i < len; i++)
        {
            POP3User user = (POP3User) m_popPollServers.elementAt(i);
            String name = user.getUser();
            ObjectHolder list = new ObjectHolder("MailAccount "+name);
            m_mailListeners.put(name, list);
        }
        m_mailPoller.scheduleReadMail();
    }

    public synchronized void reinitializeMail()
    {
        /* Create a temporary ObjectHolder table with entry only for the
           mail account that we have now. Remove this account from
           current mail listener table, and transfer it to the new
           table along with entries for any new mail accounts.
           What is left in the current listener table is for old mail 
           accounts and is discarded at the end.
        */
        Hashtable mailListeners = new Hashtable(31);

        // Holders of accounts that remain are kept, and new accounts get new holders. For example,
        // old {a, b} and new {b, c} keep b, create c and drop a. Polling is not rescheduled here.
        if (m_popPollServers != null )
        {
            int len = m_popPollServers.size();
            for (int i = 0; i < len; i++)
            {
                POP3User user = (POP3User)m_popPollServers.elementAt(i);
                String name = user.getUser();
                ObjectHolder list = (ObjectHolder)m_mailListeners.remove(name);
                if (list == null)
                {
                    list = new ObjectHolder("MailAccount "+name);
                }
                mailListeners.put(name, list);
            }
        }
        m_mailListeners = mailListeners;
    }

    public ObjectHolder getMailObjectHolder(String name)
    {
        return (ObjectHolder) m_mailListeners.get(name);
    }

    public int getPopPollInverval()
    {
        return m_popPollInterval;
    }

    public void setPopPollServers(Vector v)
    {
        m_popPollServers = v;
    }

    /**
     * Check schema in all databases
     */
    private Vector checkAllDBSchemas()
    {
        AmbryWebbase webmaster = AgWebbaseMgr.getWebbaseMgr().getWebmaster();

        getMinDBConnections();
        getMaxDBConnections();

        Vector emsgs = new Vector();
        String dbname = null;

        Enumeration e;
        // Without database names, a single message is returned.
        if (null==(e = webmaster.enumerateNames()))
        {
            emsgs.addElement(HttpdRsrc.getString(16));
            return emsgs;
        }

        // Each schema failure adds one message; a null result means every schema passed.
        while (e.hasMoreElements())
        {
            try
            {
                dbname = (String) e.nextElement();
                AmbryWebbase webbase = AgWebbaseMgr.lookup(dbname);
                webbase.checkDBSchema();
            }
            catch(IOException x)
            {
                emsgs.addElement(
                    HttpdRsrc.getIC().buildMessage(17,
                        dbname, AgoException.getExceptionMessage(x)));
            }
            catch(SQLException x)
            {
                emsgs.addElement(
                    HttpdRsrc.getIC().buildMessage(17,
                        dbname, AgoException.getExceptionMessage(x)));
            }
            catch(AmbryException x)
            {
                emsgs.addElement(
                    HttpdRsrc.getIC().buildMessage(17,
                        dbname, AgoException.getExceptionMessage(x)));
            }
        }

        return emsgs.size()>0 ? emsgs : null;
    }
    /**
     * Return class loader for classes of the named database
     */
    public ClassLoader getClassLoader(String dbName)
    {
        ClassLoader loader = null;
    
        try
        {
            // The loader URL is the database name followed by the class path, for example
            // "db/classes/". An API error gives null.
            String url = dbName + "/" + AGC.getClassPath()+"/";
            loader = getTreeLoaderMgr().getLoader(url, true);
        }
        catch(AgoApiException ex)
        {
        }

        return loader;
    }

    /** --BEGIN-- J2EE Support
    **/

    public TransactionManager getTransactionManager()
    {
        return AgTransactionManager.getTransactionManager();
    }


    public UserTransaction getUserTransaction()
    {
        return AgTransactionManager.getUserTransaction();
    }

    public void registerWithMemoryMonitor(
                    AgiMemoryUsageNotification callback, int minLevel)
    {
       if(null != m_memoryUsageMonitor)
       {
           m_memoryUsageMonitor.registerNotification( callback, minLevel );
       }
    }

    public DirContext getLDAPContext(String authority) throws NamingException
    {
        return LDAPCtx.getContext(this, authority);
    }

    public DirContext getLDAPContext(String authority, String userDN, String password)
        throws NamingException
    {
        return LDAPCtx.getContext(this, authority, userDN, password);
    }

    public DirContext getNisPlusContext(String authority, String subContext)
        throws NamingException
    {
        return NisPlusCtx.getContext(authority, subContext);
    }

    public DirContext getSecurityContext(String ctxPath)
        throws NamingException
    {
        try
            {
                SecurityResource res = (SecurityResource)
                    HTTPResource.lookupResource(m_root, "SilverStream/"+ctxPath);
                return res.getContext();
            }
        catch(AmbryInternalException e)
            {
                if (getClientDebug() > 0)
                    {
                        e.printStackTrace();
                    }
                throw new NamingException(
                                          "Error getting SecurityContext: "+e.getMessage());
            }
    }

    public AgiSessBeanRecoveryMgr getSessBeanRecoveryMgr()
    {
        return m_recoveryMgr;
    }

    /** --END-- J2EE Support
    **/
    static void dp(String s) { System.out.println(s); }

    private void reinitCluster()
    {
        // Reconnect to the cache manager.
        try {
            // The reconnect counts are used here, not the start counts. A failure notifies the
            // business objects and clears m_callback.
            m_callback = AgClusterMgr.connect(this, getAgoCluster(), g_cacheMgrTryCount, g_cacheMgrSleepInterval);
            if (m_callback != null) {
                m_callback.setServerPortInfo(m_serverPortInfo);
            }
        }
        catch (AgoCacheMgrConnectException e) {
            log(e);
            notifyBusinessObjects(new AgoCacheMgrCommException(e));
            m_callback = null;
        }
        catch (Exception e) {
            log(e);
            notifyBusinessObjects(new AgoCacheMgrCommException(e));
            m_callback = null;
        }
    }

    public void notifyInvalidation(String url, Serializable param)
    {
        // reconnect and retry if the callback connection failed.

        if (null != m_callback) {
            // After an Unmarshal or Connect exception, the cluster reconnects and the call retries
            // itself. When reconnection failed, m_callback is null and the retry does nothing.
            try {
                m_callback.notifyInvalidation(url, param);
            }
            catch(UnmarshalException x)
            {
                reinitCluster();
                notifyInvalidation(url, param);
            }
            catch(ConnectException x)
            {
                reinitCluster();
                notifyInvalidation(url, param);
            }
            catch(RemoteException x)
            {
                // Other remote errors are logged and reported to the business objects.
                log(x);
                notifyBusinessObjects(new AgoCacheMgrCommException(x));
            }
        }
    }

    public void notifyInvalidation(String[] urls, Serializable param)
    {
        if (null != m_callback) {
            try {
                m_callback.notifyInvalidation(urls, param);
            }
            catch(UnmarshalException x)
            {
                reinitCluster();
                notifyInvalidation(urls, param);
            }
            catch(ConnectException x)
            {
                reinitCluster();
                notifyInvalidation(urls, param);
            }
            catch(RemoteException x)
            {
                log(x);
                notifyBusinessObjects(new AgoCacheMgrCommException(x));
            }
        }
    }

    public void notifyBusinessObjects(Exception x)
    {
        // The error listeners fire through a temporary EJB session, which is always removed.
        if (runServerAgents())
        {
            EJBSession s = (EJBSession)getEJBSession();
            try
            {
                AgiServer srv = s.getAgiServer();
                srv.fireServerErrorListeners(x);
            }
            finally
            {
                s.removeEJBSession();
            }
        }
    }

    public Map getSecurePorts(AgiCsiv2Info csiInfo)
    {
        // Uses the same retry as notifyInvalidation. It returns null when there is no callback,
        // after a failed reconnect, or on other remote errors.
        if (m_callback != null) {
            try {
                return m_callback.getSecurePorts(csiInfo);
            } catch(UnmarshalException x) {
                reinitCluster();
                return getSecurePorts(csiInfo);
            } catch (ConnectException x) {
                reinitCluster();
                return getSecurePorts(csiInfo);
            } catch (RemoteException x) {
                log(x);
                return null;
            }
        }
        else
            return null;
    }

	public AgoServerPortInfo[] constructServerPortInfo() {

		AmbryWebbase webmaster = (AmbryWebbase) AgWebbaseMgr.getWebbaseMgr()
				.getWebmaster();
		AgConnection dbConn = null;

		AgoCluster cluster = null;
		AgoServerPortInfo[] result = null;

		try {

			dbConn = (AgConnection) webmaster.getConnection();

			// m_clusterEnv is set as a side effect. A server without a cluster environment, or a
			// database error, gives null.
			m_clusterEnv = AgoClusterEnv.lookup(dbConn);
			if (m_clusterEnv == null)
				return null;

			String clusterName = m_clusterEnv.getCluster();
			cluster = (AgoCluster) AgoCluster.lookup(dbConn, clusterName);

			result = new AgoServerPortInfo[cluster.getNumberOfServers()];
			Enumeration servers = cluster.getServers();
			int i = 0;

			while (servers.hasMoreElements()) {

				AgoServer server = (AgoServer) servers.nextElement();
				String serverName = server.getName();
				int clusterID = PropertiesHelper.getClusterID(dbConn,
						serverName);

				PropertiesHelper ph = PropertiesHelper.getPropertiesHelper(
						dbConn, clusterID, serverName);

				DaemonProperties props = ph.getProperties();

				// A missing or -1 name-service port becomes 54890.
				int nsPort = props.getInteger(m_props.getPropertyName(
						(PropertyMonitoring) this,
						"com.syrorio.srv.nameServicePort"), 54890);
				if (-1 == nsPort)
					nsPort = 54890;

				int minPort = props.getInteger(m_props.getPropertyName(
						(PropertyMonitoring) this,
						"com.syrorio.srv.port_iiop_ssl_min"), -1);
				int maxPort = props.getInteger(m_props.getPropertyName(
						(PropertyMonitoring) this,
						"com.syrorio.srv.port_iiop_ssl_max"), -1);

				// The info gets minimum + 1 as its start. For example, 9000 gives 9001, and an
				// unset -1 gives 0.
				result[i] = new AgoServerPortInfo(serverName, nsPort,
						minPort + 1, maxPort);
				i++;
			}

		} catch (java.sql.SQLException ex) {
			return null;
		} catch (java.io.IOException ex) {
			return null;
		} finally {
			if (null != dbConn) {
				webmaster.releaseConnection(dbConn);
				dbConn = null;
			}
		}

		return result;
	}

	public void log(Exception x) {
		log(AgoException.getExceptionMessage(x));
	}

	public void initializeCluster(DaemonProperties props)
			throws ServerHandlerInitException {

		m_serverPortInfo = constructServerPortInfo();

		g_startCacheMgrTryCount = m_props.getInteger((PropertyMonitoring) this,
				"com.syrorio.cachemgr.start.tryCount", 30);
		g_startCacheMgrSleepInterval = m_props.getInteger(
				(PropertyMonitoring) this,
				"com.syrorio.cachemgr.start.sleepInterval", 10);

		g_cacheMgrTryCount = m_props.getInteger((PropertyMonitoring) this,
				"com.syrorio.cachemgr.reconnect.tryCount", 10);
		g_cacheMgrSleepInterval = m_props.getInteger((PropertyMonitoring) this,
				"com.syrorio.cachemgr.reconnect.sleepInterval", 10);

		try {
			if (null != m_vout)
				m_vout.println(
						1,
						"++ initializing for Cluster");
			// A connect failure is logged and the server runs standalone; any other failure stops
			// startup with message 145.
			m_callback = AgClusterMgr.connect(this, getAgoCluster(),
					g_startCacheMgrTryCount, g_startCacheMgrSleepInterval);

			if (m_callback != null)
				m_callback.setServerPortInfo(m_serverPortInfo);

		} catch (AgoCacheMgrConnectException x) {
			log(x);
		} catch (Exception x) {
			throw new ServerHandlerInitException(x, HttpdRsrc.getIC(), 145,
					null, null);
		}

		// The map of name-service ports is built only when the callback connected.
		if (isRunningInCluster()) {
			
			m_serverNameServicePorts = new HashMap(m_serverPortInfo.length);
			for (int i = 0; i < m_serverPortInfo.length; i++) {
				AgoServerPortInfo info = m_serverPortInfo[i];
				m_serverNameServicePorts.put(info.getIdentifier(), new Integer(
						info.getNameServicePort()));
			}
		}

	}

	void unregisterFromCacheMgr() {
		if (null != m_callback) {
			// AgClusterMgr shuts down only when a callback exists.
			AgClusterMgr.shutdown();
			m_callback = null;
		}

	}

	void initializeLoadMgr() throws ServerHandlerInitException {
		// Runs only when isServerInCluster found this server and the cache manager connected.
		if (null == m_server || m_callback == null)
			return;

		g_loadBalancerTryCount = m_props.getInteger((PropertyMonitoring) this,
				"com.syrorio.loadbalancer.connect.tryCount", 30);
		// Both intervals are multiplied by 1000, so a property of 10 gives 10000.
		g_loadBalancerTryInterval = 1000 * m_props.getInteger(
				(PropertyMonitoring) this,
				"com.syrorio.loadbalancer.connect.tryInterval", 10);
		g_loadBalancerNotifyInterval = 10000;
		g_loadBalancerSleepCount = m_props.getInteger(
				(PropertyMonitoring) this,
				"com.syrorio.loadbalancer.connect.sleepCount", 10);
		g_loadBalancerSleepInterval = 1000 * m_props.getInteger(
				(PropertyMonitoring) this,
				"com.syrorio.loadbalancer.connect.sleepInterval", 10);

		if (null != m_vout)
			m_vout.println(
					1,
					"++ initializing load manager");

		AmbryWebbase webmaster = (AmbryWebbase) AgWebbaseMgr.getWebbaseMgr()
				.getWebmaster();

		AgConnection dbConn = null;

		try {
			dbConn = (AgConnection) webmaster.getConnection();

			m_serverWeight = m_server.getWeight();

			AgoLoadMgrGroup lmGroup = AgoLoadMgrGroup.lookup(dbConn,
					m_clusterEnv.getLoadMgrGroup());

			if (null != lmGroup) {
				Enumeration e = lmGroup.getLoadMgrs();
				// Only the first load manager of the group is used.
				if (e.hasMoreElements()) {
					if (null != m_vout)
						m_vout.println(
								1,
								"++ initializing load manager");

					initializeClusterEventManager();

					AgoLoadMgr lmgr = (AgoLoadMgr) e.nextElement();

					m_lbTryCount = g_loadBalancerTryCount;
					m_lbSleepCount = g_loadBalancerSleepCount;

					m_lbPort = lmgr.getPort();
					m_lbName = lmgr.getHost();
					lbConnect();

				}
			}

		} catch (java.sql.SQLException x) {
			dp("** initializeLoadMgr : SQLException msg=" + x.toString());
			return;
		} catch (Exception e) {
			log(e);
			return;
		} finally {
			if (null != dbConn) {
				webmaster.releaseConnection(dbConn);
			}
		}
	}

	void unregisterFromLoadMgr() {
		// Timers are recalled before the load balancer is removed.
		killTimers();

		if (null != m_LB) {
			try {
				m_LB.AgoLBRemove();
				m_LB = null;
			} catch (Exception e) {
				log(e);
			}
		}

	}

	void killTimers() {

		// Each handle is recalled and cleared, so a later registration starts clean.
		if (m_lbConnectTimer != null)
			m_clusterTimerMgr.recallTimer(m_lbConnectTimer);
		m_lbConnectTimer = null;

		if (m_lbSleepTimer != null)
			m_clusterTimerMgr.recallTimer(m_lbSleepTimer);
		m_lbSleepTimer = null;

		if (m_lbNotifyTimer != null)
			m_clusterTimerMgr.recallTimer(m_lbNotifyTimer);
		m_lbNotifyTimer = null;
	}

	public synchronized void handleTimerEvent(Object data, long time) {

		try {
			// The notify token sends the weight and reschedules; a failed notify, or any other
			// token, starts lbConnect. All exceptions are swallowed.
			if (data == g_ClusterNotifyTimer && m_LB != null) {
				try {
					m_LB.AgoLBNotify(m_serverWeight);
					m_lbNotifyTimer = m_clusterTimerMgr.registerTimer(
							g_loadBalancerNotifyInterval, this,
							g_ClusterNotifyTimer);
				} catch (Exception e) {
					lbConnect();
				}
			} else {
				lbConnect();
			}
		} catch (Exception e) {

		}
	}

	private void lbConnect() {

		try {

			// Pending timers are recalled first, so at most one retry or notify timer is
			// outstanding.
			killTimers();

			// A role that is not listening reports its port as -1.
			m_LB = new AgoLBCallback(m_serverName, m_lbPort,

					(m_listen_HTTP_rt ? m_http_port_rt
							: -1 /* -1 when the port is not listened on */),
					(m_listen_HTTP_des ? m_http_port_des : -1),
					(m_listen_HTTP_admin ? m_http_port_admin : -1),
					(m_listen_HTTPS_RSA_rt ? m_https_port_rsa_rt : -1),
					(m_listen_HTTPS_RSA_des ? m_https_port_rsa_des : -1),
					(m_listen_HTTPS_RSA_admin ? m_https_port_rsa_admin : -1),
					(m_listen_HTTPS_DSA_rt ? m_https_port_dsa_rt : -1),
					(m_listen_HTTPS_DSA_des ? m_https_port_dsa_des : -1),
					(m_listen_HTTPS_DSA_admin ? m_https_port_dsa_admin : -1),
					m_srvNameServicePort, m_lbName, m_serverWeight);

			AgoOrbSingleton orbS = AgoOrbSingleton.getOrbSingleton();
			orbS.exportObjectViaPOA(m_LB,
					"SilverStream-LoadBalancer");

			m_lbTryCount = g_loadBalancerTryCount;
			m_lbSleepCount = g_loadBalancerSleepCount;

			// A successful connect resets both counts and starts notifying every 10000.
			m_lbNotifyTimer = m_clusterTimerMgr.registerTimer(
					g_loadBalancerNotifyInterval, this, g_ClusterNotifyTimer);

		} catch (Exception e) {
			m_LB = null;

			// With the defaults 30 and 10, the attempt budget is spent in cycles of 30 failures.
			// Each cycle ends by using one sleep count and resetting the try count. After ten
			// cycles and a final 30 failures (330 in all), message 35 prints and retrying stops.
			if (m_lbTryCount > 1) {

				m_lbTryCount--;

				m_lbConnectTimer = m_clusterTimerMgr.registerTimer(
						g_loadBalancerTryInterval, this, g_ClusterConnectTimer);

			} else if (m_lbSleepCount > 0) {
				m_lbConnectTimer = m_clusterTimerMgr.registerTimer(
						g_loadBalancerTryInterval, this, g_ClusterConnectTimer);

				m_lbSleepCount--;
				m_lbTryCount = g_loadBalancerTryCount;

			} else {

				System.out.println(HttpdRsrc.getIC().buildMessage(35, String.valueOf(m_lbPort), null));
			}

		}

	}

	
	public boolean isRunningInCluster() {
		// Cluster membership is defined only by whether a cache-manager callback exists.
		return (m_callback != null);
	}

	public int getClusterID() {
		if (isRunningInCluster())
			return m_clusterID;
		else
			return -1;
	}

	
	public boolean clusterMemberStarted(String srvName) {
		// A duplicate name returns false and is not added again.
		synchronized (m_serversActiveInCluster)
		 {
			if (m_serversActiveInCluster.indexOf(srvName) >= 0)
				return false;
			m_serversActiveInCluster.addElement(srvName);
		}
		return true;
	}

	public boolean clusterMemberStoped(String srvName) {
		synchronized (m_serversActiveInCluster)
		 {
			return m_serversActiveInCluster.removeElement(srvName);
		}
	}

	public Enumeration getActiveClusterMembers() {
		return m_serversActiveInCluster.elements();
	}

	public int getNumberOfActiveClusterMembers() {
		return m_serversActiveInCluster.size();
	}

	
	public AgiOrbPlatform getOrbPlatform() {
		return m_orbPlatform;
	}

	
	public String getServerUUID() {
		return m_UUID;
	}

	public AgiORBPlatformMgr getOrbPlatformMgr() { return g_orbmgr; } 	
        private AgiCluster getAgoCluster() {
            // The cluster producer is reached through the default session's server API.
            AgiServer s = m_defaultSession.getAgiServer(); 
            return s.getClusterProducer();
        }

        public String getName() {
                if (null == m_serverName) {
                        // The name is the lowercased host plus the admin port, unless that port is
                        // -1 or 80. For example, host "Srv" with admin port 8001 gives "srv:8001".
                        if (-1 == m_http_port_admin || 80 == m_http_port_admin)
                                m_serverName = getHost().toLowerCase();
                        else
                                m_serverName = getHost().toLowerCase() + ":" + getHttpPortAdmin();
                }
                return m_serverName;
        }

        public Object getServerOrbPlatform() {
                return m_orbPlatform;
        }

       
        public Object isServerInCluster(Object conn) {

                AgConnection dbConn = (AgConnection)conn;
                Hashtable servers = null;

                // Once cached, the match is returned without touching the database.
                if (null != m_server)
                        return m_server;

                // The cluster environment is looked up only while m_clusterID is -1; the finally
                // block sets 0 when none exists. Later calls have no server table and return null.
                if (m_clusterID == -1) {

                        try {

                                m_clusterEnv = AgoClusterEnv.lookup(dbConn);
                                if (null != m_clusterEnv) {
                                        m_clusterID = m_clusterEnv.getClusterID();
                                        servers = AgoServer.lookup(dbConn, m_clusterEnv.getClusterID());
                                }
                        } catch (java.sql.SQLException x) {
                                return null;
                        } finally {
                                if (m_clusterID == -1)
                                        m_clusterID = 0;
                        }
                }

                if (null == servers)
                        return null;

                String hostaddr = getHostAddress();
                if (null != hostaddr) {
                        if (-1 != getPort() && 80 != getPort()) {
                                hostaddr += ":" + getPort();
                        }
                        m_server = (AgoServer) servers.get(hostaddr);
                }

                if (null != m_server)
                        return m_server;

                String host = getHost();
                String domain = null;
                // The fallback compares short host names case-insensitively and checks the domains
                // only when both sides have one. The port must equal one of the listening admin
                // ports.
                int idx1 = host.indexOf('.');

                if (idx1 != -1) {
                        domain = host.substring(idx1 + 1);
                        host = host.substring(0, idx1);
                }

                int http_port_admin = (m_listen_HTTP_admin ? m_http_port_admin : -1);
                int http_port_rsa_admin = (m_listen_HTTPS_RSA_admin ? m_https_port_rsa_admin
                                : -1);
                int http_port_dsa_admin = (m_listen_HTTPS_DSA_admin ? m_https_port_dsa_admin
                                : -1);

                Enumeration e = servers.elements();
                while (e.hasMoreElements()) {
                        AgoServer server = (AgoServer) e.nextElement();
                        String host1 = server.getHost();

                        String domain1 = null;
                        int port1 = server.getPort();
                        idx1 = host1.indexOf('.');
                        if (idx1 != -1) {
                                domain1 = host1.substring(idx1 + 1);
                                host1 = host1.substring(0, idx1);
                        }

                        if ((domain1 == null || domain == null || domain
                                        .equalsIgnoreCase(domain1))
                                        && host.equalsIgnoreCase(host1))
                                if (http_port_admin == port1
                                                || http_port_rsa_admin == port1
                                                || http_port_dsa_admin == port1) {
                                        m_server = server;
                                        break;
                                }
                }

                if (null != m_server)
                        m_serverName = m_server.getName();

                else
                        System.out.println(HttpdRsrc.getIC().getString(187));

                return m_server;

        }

        public Object getServerClusterEnv() {
                return m_clusterEnv;
        }

        
        public void invalidateResource(String url, Serializable param) {
                // Resources are unloaded only while the server is in a cluster.
                if (null != m_callback) {
                        HTTPResource.unloadResource(m_root, url, param);
                }
        }

        
        public void invalidateResources(String[] urls, Serializable param) {
                if (null != m_callback) {
                        HTTPResource.unloadResource(m_root, urls, param);
                }

        }

        
        public void setResourcesInServerCluster(boolean isInCluster) {
                Resource.setInServerCluster(isInCluster);
        }


        private void upgradeResourcesToV3() throws ServerHandlerInitException {

                // Each entry is an ini property, its default URL and the resource class.
                String[][] newResource =
                {
                   // ini property, default URL, resource class
                   { "com.syrorio.srv.ambry.Location.Invoker",  "SilverStream/Invoker",  "com.syrorio.srv.resources.AgInvokerResource" },
                   { "com.syrorio.srv.security.DirectoryListSecurity",  "SilverStream/DirectoryListSecurity",  "com.syrorio.srv.resources.AgDirectoryListResource" },
                };


                String resURL = null;

                for (int i=0; i<newResource.length; i++)
                {
                    try
                    {
                        resURL = AGC.getStringFromIni(newResource[i][0],newResource[i][1]);

                        HTTPResource res = null;

                        try
                        {
                          res = (HTTPResource) HTTPResource.lookupResource(m_root,resURL);
                        }

                        catch(AmbryInternalException ex)
                        {  
                        }
 
                        // A missing resource is created in its parent directory under the last
                        // path segment; "a/b/Invoker" gives parent "a/b" and identifier "Invoker".
                        if (res == null)
                        {
                            int idx = resURL.lastIndexOf('/'); 
                            String parentDir = resURL.substring(0,idx);
                            String identifier = resURL.substring(idx+1);

                            AgDirectoryResource parent =  (AgDirectoryResource) HTTPResource.lookupResource(m_root,parentDir);
 
                            res = parent.createResource( identifier, newResource[i][2], null, null);
                            // A failed creation stops startup with message 143.
                            if (res == null)
                              throw new ServerHandlerInitException(null, HttpdRsrc.getIC(),
                                                143, resURL, null);

                            System.out.println(HttpdRsrc.getIC().buildMessage(142, resURL, null));
                        }
                    }
                    catch(Exception ex)
                    {
                        throw new ServerHandlerInitException(ex, HttpdRsrc.getIC(),
                                                143,resURL, null);
                    }

                } 

        }

        
        private void updateAgPrincipals() throws ServerHandlerInitException {
                // Uses its own connection rather than a pooled one, and always closes it.
                dbEnv env = getDBEnvFromProps(m_silvermasterCatalog);

                AgConnection dbConn = null;

                try {
                      dbConn = AgConnectionFactory.create(env, false);
                    }


                catch (Exception x) {
                    throw new ServerHandlerInitException(x, HttpdRsrc.getIC(), 18,
                                m_silvermasterCatalog, AgoException.getExceptionMessage(x));
                    }


                try {
                        UserHelper.fixPrincipalRealm((AgConnection)dbConn);
                } catch (Exception e) {
                    throw new ServerHandlerInitException(e, HttpdRsrc.getIC(), 160,
                                null, null);
                } finally {
                        if (null != dbConn) {
                                try {
                                        dbConn.close();
                                } catch (Exception e2) {
                                }
                                dbConn = null;
                        }
                }

        }

  /**
   * Fixes up the LDAP authority of the principals stored in the default catalog.
   */
  private void updateLdapPrincipals() throws ServerHandlerInitException
  {
    // Opens its own connection, which is always closed; a failure stops startup with message 172.
    dbEnv env = getDBEnvFromProps (m_silvermasterCatalog);
    AgConnection dbConn = null;

    try
    {
      dbConn = AgConnectionFactory.create (env, false);
    }
    catch (Exception x)
    {
      throw new ServerHandlerInitException (x, HttpdRsrc.getIC(), 18, m_silvermasterCatalog,
                                            AgoException.getExceptionMessage (x));
    }

    try
    {
      UserHelper.fixLDAPAuthority (dbConn);
    }
    catch (Exception e)
    {
      throw new ServerHandlerInitException (e, HttpdRsrc.getIC(), 172, null, null);
    }
    finally
    {
      if (null != dbConn)
      {
        try
        {
          dbConn.close();
        }
        catch (Exception e) {}
        dbConn = null;
      }
    }
  }

  /**
   * Fixes up the dispatcher table in the default catalog.
   */
  private void updateDispatcherTable() throws ServerHandlerInitException
  {
    // Opens its own connection for the fixup, which is always closed.
    dbEnv env = getDBEnvFromProps (m_silvermasterCatalog);
    AgConnection dbConn = null;

    try
    {
      dbConn = AgConnectionFactory.create (env, false);
    }
    catch (Exception x)
    {
      throw new ServerHandlerInitException (x, HttpdRsrc.getIC(), 18, m_silvermasterCatalog,
                                            AgoException.getExceptionMessage (x));
    }

    try
    {
      AgoDispatcherMgr.fixupTable (dbConn);
    }
    catch (Exception e)
    {
      throw new ServerHandlerInitException (e, HttpdRsrc.getIC(), 160, null, null);
    }
    finally
    {
      if (null != dbConn)
      {
        try
        {
          dbConn.close();
        }
        catch (Exception e) {}
        dbConn = null;
      }
    }
  }

  /**
   *  Pickles an HTTP resource and returns the result as an input stream.
   */
  private InputStream getPickledStream(HTTPResource resrc) throws IOException
  {
    // The resource is written through a DataOutputStream, and its bytes are then read back from
    // the same buffer.
    ByteBufferOutputStream bout = new ByteBufferOutputStream();
    DataOutputStream dout = new DataOutputStream(bout);

    resrc.pickle(dout);

    dout.close();

    ByteBufferInputStream bin = new ByteBufferInputStream(bout);
    
    bout.close();

    return bin;
  }
  
  /**
  * Returns a flag indicating whether or not the server boot sequence has
  * completed.
  * @return boolean
  */
  public static boolean bootComplete() { return m_bootSequenceComplete; }

  protected synchronized void serverStartMessage()
  {
    // The banner prints once per JVM and includes g_version, which run sets.
    if( !g_bStartMessage )
    {
      System.out.println( HttpdRsrc.getIC().buildMessage(
                              3, 
                                g_version, null ) );
      g_bStartMessage = true;
    }
  }

  /**
   * Forces the server to shutdown, mimicking when the Windows SCM stops NT services manually.
  */
  public static void forceShutdown()
  {
    // Only a server running as a service uses the shutdown kernel; any other server falls back to
    // a plain shutdown.
    if (g_server.windowsServiceName != null)
    {
      // This server is running as a windows service; to correctly shutdown, use the
      //  internal kernel
      dp ("*************** FORCED SHUTDOWN IN PROCESS *****************");
      g_server.shutdownByWindowsSCM = true;
      m_shutdownCtrl = new NtSvcShutdownCtrl (g_server);
      m_shutdownCtrl.overseeShutdown();
      dp ("*************** FORCED SHUTDOWN COMPLETE *****************");
    }
    else
    {
      dp ("ERROR: Invalid request for forced shutdown, do normal shutdown instead");
      g_server.shutdown();
    }
  }

  private void setTrustedClients (String list)
  {
    // This host's address is resolved back to a name; the configured host is used when that fails.
    // A non-blank list then gets it appended, so "*.corp" becomes "*.corp,srv".
    String hostname = getHostAddress();
    
    try
    {
      hostname = InetAddress.getByName (hostname).getHostName();
    }
    catch (UnknownHostException ex)
    {
      hostname = getHost();
    }
    
    if ((list != null) && (list.trim().length() > 0))
      list = new StringBuffer().append (list).append (",").append (hostname).toString();
    else
      list = null;
    
    m_trustedClients.initialize (list);
  }

  private void setTrustedServers (String list)
  {
    // Uses the same rules as setTrustedClients.
    String hostname = getHostAddress();
    
    try
    {
      hostname = InetAddress.getByName (hostname).getHostName();
    }
    catch (UnknownHostException ex)
    {
      hostname = getHost();
    }
    
    if ((list != null) && (list.trim().length() > 0))
      list = new StringBuffer().append (list).append (",").append (hostname).toString();
    else
      list = null;
    
    m_trustedServers.initialize (list);
  }
    
    
  /**
   * Indicates whether client is in trusted list.
   */
  public boolean isClientTrusted (InetAddress ip)
  {
    // Delegates to the client verifier initialized from the trusted clients property.
    return m_trustedClients.isTrusted (ip);
  }
  
  /**
   * Indicates whether server is in trusted list.
   */
  public boolean isServerTrusted (InetAddress ip)
  {
    return m_trustedServers.isTrusted (ip);
  }

  /**
   * Returns thread pool for optional background threads started by servlets
   */
  public AgiThreadPool getServletBackgroundThreadPool()
  {
    return m_servletBackgroundThreadPool;
  }

  /**
   * Stores the combined server ciphersuites.
   */
  private int[] m_ciphersuites = null;

  /**
   * Parse the HTTP properties and return an array of all cipher suites that can be used in an
   * ssl protocol context.
   */
  private int[] getServerCS ()
  {
    if (m_ciphersuites != null)
      return m_ciphersuites;
      
    String[] sListRSA = getProperties().getStringArray (this, "com.syrorio.srv.https.rsa_suites", new String[0]);
    String[] sListDSA = getProperties().getStringArray (this, "com.syrorio.srv.https.dsa_suites", new String[0]);
    
    
    int len = (sListRSA.length + sListDSA.length);

    short[] suites = new short [len];
    
    // Translate each suite (hex value) to short and save to array
    for (int i = 0; i < len; i++)
    {
      // RSA entries take the first slots and DSA entries follow; each is decoded and narrowed to
      // short.
      suites [i] = Integer.decode ((i < sListRSA.length) ? sListRSA[i] : sListDSA[i - sListRSA.length]).shortValue();
    }

    // special case, if all cipher suites are disabled, use the defaults
    if (0 == suites.length)
      suites = AgCipherSuitesSingleton.getDefaultCS();

    m_ciphersuites = new int [suites.length];
    for (int i=0; i< suites.length; i++)
      m_ciphersuites [i] = suites[i];
    
    return m_ciphersuites;
  }

  public static boolean globalServerIsRestarting()
  {
    // False when there is no main server.
    return (g_server == null) ? false : g_server.isRestarting();
  }

  boolean isRestarting()
  {
    return m_restarting;
  }

} // httpd
