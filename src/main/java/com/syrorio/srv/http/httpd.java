package com.syrorio.srv.http;

import com.syrorio.db.util.AgDBMSPlatformMgr;
import com.syrorio.orb.api.AgiORBPlatformMgr;
import com.syrorio.rt.util.AgiTimerHandler;
import com.syrorio.service.api.AgiServiceSubject;
import com.syrorio.shr.util.PropertyMonitoring;
import com.syrorio.srv.api.AgiHttpd;
import com.syrorio.srv.api.AgiSilverServer;
import com.syrorio.srv.busobj.DSOObjectHolder;
import com.syrorio.srv.busobj.ObjectHolder;
import com.syrorio.srv.commandshell.AgCommandShell;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the property key names the server reads, plus server-wide static state shared by every
 * httpd instance in the JVM.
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
     * Stays null until setWindowsServiceName is called. The setter is protected, so only this
     * package or a subclass can set it.
     */
    private String windowsServiceName = null;

    /**
     * Starts false. Nothing in this class sets it.
     */
    private boolean shutdownByWindowsSCM = false;

    /**
     * Stores the name as given, null included, and replaces any earlier value.
     */
    protected void setWindowsServiceName(String winServiceName) {
	windowsServiceName = winServiceName;
    }

    /**
     * Starts at 0. Outside this class it can only be read, through getPropsVersion.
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
    private boolean m_tisFlag = false;
    private int m_tisMaxLen   = 0;
    private boolean m_tisHex  = false;
    private boolean m_tosFlag = false;
    private int m_tosMaxLen   = 0;
    private boolean m_tosHex  = false;

    /**
     * Defaults for the rb settings are flag off, max length 2, max files 5 and no output
     * directory. Unlike tis and tos, these fields have no public getters here.
     */
    private boolean m_rbFlag = false;
    private int m_rbMaxLen = 2;
    private int m_rbMaxFiles = 5;
    private String m_rbOutputDir = null;

    public boolean getTisFlag(){ return m_tisFlag; }
    public int getTisMaxLen(){ return m_tisMaxLen; }
    public boolean getTisHex(){ return m_tisHex; }
    public boolean getTosFlag(){ return m_tosFlag; }
    public int getTosMaxLen(){ return m_tosMaxLen; }
    public boolean getTosHex(){ return m_tosHex; }

    /**
     * Static and null until assigned, so every instance shares one value.
     */
    private static String g_version = null;

    /**
     * Client certificate levels are distinct int codes from 0 through 6. Compare against these
     * names rather than literals. A new level needs a number not already in use, such as 7.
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
     * The vendor, slot and pin keys all start with PROP_HTTPS_ACCELERATOR followed by a dot. The
     * pin key names a property that holds a credential.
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
    public static final String PORT_P                 = "com.syrorio.srv.port";
    /**
     * The plain port key is followed by _rt, _des and _admin variants. The HTTPS RSA, HTTPS DSA
     * and listen keys below repeat the same four-way split.
     */
    public static final String PORT_RT_P      	      = "com.syrorio.srv.port_rt";
    public static final String PORT_DES_P     	      = "com.syrorio.srv.port_des";
    public static final String PORT_ADMIN_P   	      = "com.syrorio.srv.port_admin";
    /**
     * This is the RSA counterpart of HTTPS_DSA_PORT_P, but its string has no "rsa" in it, while
     * its _rt, _des and _admin siblings do.
     */
    public static final String HTTPS_PORT_P		  = "com.syrorio.srv.https.port";
    public static final String HTTPS_PORT_RSA_RT_P    = "com.syrorio.srv.https.port_rsa_rt";
    public static final String HTTPS_PORT_RSA_DES_P   = "com.syrorio.srv.https.port_rsa_des";
    public static final String HTTPS_PORT_RSA_ADMIN_P = "com.syrorio.srv.https.port_rsa_admin";
    public static final String HTTPS_DSA_PORT_P		  = "com.syrorio.srv.https.dsa_port";
    public static final String HTTPS_PORT_DSA_RT_P    = "com.syrorio.srv.https.port_dsa_rt";
    public static final String HTTPS_PORT_DSA_DES_P   = "com.syrorio.srv.https.port_dsa_des";
    public static final String HTTPS_PORT_DSA_ADMIN_P = "com.syrorio.srv.https.port_dsa_admin";
    public static final String DEBUG_ADDRESS_P        = "com.syrorio.srv.debug_address";
    public static final String TRACE_P                = "com.syrorio.srv.trace";
    public static final String KEEP_ALIVE_P           = "com.syrorio.srv.keepAlive";
    public static final String KEEP_TIMEOUT_P         = "com.syrorio.srv.keep_alive.timeout";
    public static final String SESSION_TIMEOUT_P      = "com.syrorio.srv.session.timeout";
    public static final String REQUEST_TIMEOUT_P      = "com.syrorio.srv.request.timeout";
    public static final String CLIENT_PRIORITY_P      = "com.syrorio.srv.client.priority";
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
    public static final String PROPS_P                = "com.syrorio.srv.propfile";
    public static final String FS_SENSITIVITY         = "com.syrorio.srv.checkSensitivity";
    public static final String DOCURL_P               = "com.syrorio.srv.docurl";
    public static final String PUBLIC_P               = "com.syrorio.srv.publicMethods";
    public static final String WEBBASE_ROOT_P	      = "com.syrorio.srv.http.webmaster";
    public static final String ECHO_REQUEST_P         = "com.syrorio.srv.http.echoRequest";
    public static final String MIN_DBCONNECTIONS_P    = "com.syrorio.srv.minDBConnections";
    public static final String MAX_DBCONNECTIONS_P    = "com.syrorio.srv.maxDBConnections";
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
    public static final String DB_USER_P              = "DB.User";
    public static final String DB_PASSWD_P            = "DB.Passwd";
    public static final String DB_DRIVER_P            = "DB.Driver";
    public static final String POP_POLL_SERVERS_P     = "POP.Poll.Servers";
    public static final String POP_POLL_INTERVAL_P    = "POP.Poll.Interval";
    public static final String AMBRY_RESULT_BUFFERS_P = "com.syrorio.srv.ambry.Result.Buffers";
    public static final String JDBC_LOGGING_P         = "Jdbc.DriverManager.LogFile";
    public static final String AMBRY_TIMESTAMP_P      = "com.syrorio.srv.timestamp";
    public static final String PVDATABASE_P           = "PvDatabase";
    public static final String JMS_SERVER_LAUNCH_P    = "com.syrorio.srv.jmsServerLaunch";
    public static final String JMS_SERV_START_WAIT_P  = "com.syrorio.srv.jmsServerStart.wait";
    public static final String JMS_SERV_OPTIONS_P     = "com.syrorio.srv.jmsServerStart.options";
    public static final String SQL_DEBUG_P            = "com.syrorio.srv.sql.debug";
    public static final String JMS_DEBUG_P            = "com.syrorio.srv.jms.debug";
    public static final String INVCTX_DEBUG_P         = "com.syrorio.srv.invctx.debug";
    public static final String INVCTX_RELEASE_RES_P   = "com.syrorio.srv.invctx.releaseRes";
    public static final String DBCHECK                = "com.syrorio.srv.dbcheck";
    /**
     * Read together with DBCHECK. It is a separate key, so it can be set on its own.
     */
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
	 * These keys mirror PORT_RT_P, PORT_DES_P and PORT_ADMIN_P for the listener framework. The
	 * HTTPS RSA and DSA listen keys follow the same pattern.
	 */
	public static final String HTTP_LISTEN_RT_P = "com.syrorio.srv.http.listen_rt";
	public static final String HTTP_LISTEN_DES_P = "com.syrorio.srv.http.listen_des";
	public static final String HTTP_LISTEN_ADMIN_P = "com.syrorio.srv.http.listen_admin";
	/**
	 * Unlike its neighbours this field is not final, so any class can reassign it. Readers see
	 * whatever value was assigned last.
	 */
	public static String HTTPS_LISTEN_CERT_HOSTNAME_P = "com.syrorio.srv.https.cert.hostname";
	public static final String HTTPS_LISTEN_RSA_P = "com.syrorio.srv.https.listen_rsa";
	public static final String HTTPS_LISTEN_RSA_RT_P = "com.syrorio.srv.https.listen_rsa_rt";
	public static final String HTTPS_LISTEN_RSA_DES_P = "com.syrorio.srv.https.listen_rsa_des";
	public static final String HTTPS_LISTEN_RSA_ADMIN_P = "com.syrorio.srv.https.listen_rsa_admin";
	public static final String HTTPS_RSA_CIPHER_SUITES = "com.syrorio.srv.https.rsa_suites";
	public static final String HTTPS_LISTEN_DSA_P = "com.syrorio.srv.https.listen_dsa";
	public static final String HTTPS_LISTEN_DSA_RT_P = "com.syrorio.srv.https.listen_dsa_rt";
	public static final String HTTPS_LISTEN_DSA_DES_P = "com.syrorio.srv.https.listen_dsa_des";
	public static final String HTTPS_LISTEN_DSA_ADMIN_P = "com.syrorio.srv.https.listen_dsa_admin";
	public static final String HTTPS_DSA_CIPHER_SUITES = "com.syrorio.srv.https.dsa_suites";
	/**
	 * SSL3 and TLS1 each have their own key, so one can be set without the other.
	 */
	public static final String HTTPS_ALLOW_SSL3 = "com.syrorio.srv.https.allow_ssl3";
	public static final String HTTPS_ALLOW_TLS1 = "com.syrorio.srv.https.allow_tls1";

	public final static String RMI_IIOP_SSL_P               = "com.syrorio.srv.https.iiop_ssl";
	public final static String RMI_IIOP_LISTEN_P            = "com.syrorio.srv.rmi_iiop.listen";
	public final static String HTTPS_CLIENT_CERT_LEVEL_P    = "com.syrorio.srv.https.clientCertLevel";
	public final static String SESSION_SUPPORT_P            = "com.syrorio.srv.http.sessionSupport";
	public final static String DEFAULT_SECURITY_AUTHORITY_P = "com.syrorio.srv.defaultSecurityAuthority";
	public final static String DEFAULT_SECURITY_REALM_P     = "com.syrorio.srv.defaultSecurityRealm";
	public final static String BYPASS_PUTABLE_CHECK_P       = "com.syrorio.srv.bypassPutableCheck";
	public final static String DEFAULT_ENCODING_P           = "com.syrorio.srv.defaultEncoding";
	public final static String CONTENT_CACHE_ENABLE_P                = "com.syrorio.srv.ContentCache.enable";
	public final static String CONTENT_CACHE_MEMORY_MAX_CONTENT_SIZE_P = "com.syrorio.srv.ContentCache.Memory.maxContentSize";
	public final static String CONTENT_CACHE_MEMORY_MAX_SIZE_P       = "com.syrorio.srv.ContentCache.Memory.maxSize";
	public final static String CONTENT_CACHE_DISK_DIRECTORY_P        = "com.syrorio.srv.ContentCache.Disk.directory";
	public final static String CONTENT_CACHE_DISK_MAX_CONTENT_SIZE_P = "com.syrorio.srv.ContentCache.Disk.maxContentSize";
	public final static String CONTENT_CACHE_DISK_MAX_SIZE_P         = "com.syrorio.srv.ContentCache.Disk.maxSize";
	public final static String DISABLE_DIR_LISTING_P        = "com.syrorio.srv.disableDirListing";

	public final static String VIEW_LENIENT_P = "com.syrorio.db.viewLenient";
	/**
	 * Not final. Any class can replace this key string at runtime.
	 */
	public static String SHOW_ALLTABLES_P = "com.syrorio.db.ignoreSelectPrivilege";

	/**
	 * Not final. Any class can replace this key string at runtime.
	 */
	public static String ENABLE_FULCRUM_P = "com.syrorio.srv.enable.fulcrum";

	public final static String TRUSTED_SERVERS_P = "com.syrorio.srv.trusted.servers";
	public final static String TRUSTED_CLIENTS_P = "com.syrorio.srv.trusted.clients";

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
	/**
	 * This is a per-server prefix with a trailing dot, the same as LDAP_CONNECTION_USER_P. The
	 * full key names a property that holds a password.
	 */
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
	 * Pairs with START_CACHEMGR_TRY_COUNT_P. With the defaults of 30 tries and an interval of 10,
	 * startup can wait up to 30 × 10 = 300 interval units.
	 */
	public final static String START_CACHEMGR_SLEEP_INTERVAL_P = "com.syrorio.cachemgr.start.sleepInterval";

	// custom cache proxy properties.
	public final static String CACHEMGR_TRY_COUNT_P     = "com.syrorio.cachemgr.reconnect.tryCount";
	/**
	 * Pairs with CACHEMGR_TRY_COUNT_P. With the defaults of 10 tries and an interval of 10, the
	 * wait is up to 100 interval units.
	 */
	public final static String CACHEMGR_SLEEP_INTERVAL_P = "com.syrorio.cachemgr.reconnect.sleepInterval";
	
	// constant properties for setting values for connecting to the Load Balancer
	public final static String LOADBALANCER_TRY_COUNT_P		= "com.syrorio.loadbalancer.connect.tryCount";
	/**
	 * The connect settings come in two pairs: tryCount/tryInterval, with defaults 30 and 10, and
	 * sleepCount/sleepInterval, with defaults 10 and 10.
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
	 * The min and max keys bound a single port range and are read as a pair.
	 */
	public static final String SRV_IIOPSSLPORTMIN_P="com.syrorio.srv.port_iiop_ssl_min";
	public static final String SRV_IIOPSSLPORTMAX_P="com.syrorio.srv.port_iiop_ssl_max";

	/**
	 * The name of the file containing the httpd watcher configuration settings.
	 */
	public static final String HTTPD_WATCHER_FILE_P = "com.syrorio.srv.httpdwatcher";

	// Property for the thread log size
	public static final String THREAD_LOG_SIZE_P = "com.syrorio.srv.threadLogSize";						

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

	/**
	 * The "25" is part of the key string and must stay exactly as written.
	 */
	public final static String AUTO_UPGRADE25_P = "com.syrorio.srv.autoupgrade.25";

	public static final String ENABLE_LOCALPROPS_P = "com.syrorio.srv.enable.localprops";

    /**
     * This key sits under "com.syrorio.db.", while the matching port key on the next line sits under
     * "com.syrorio.srv.".
     */
    public static final String START_CLOUDSCAPE_DATABASE_RMI_JDBC_LISTENER_P = "com.syrorio.db.cloudscape.cloudscapeDatabaseRMIJDBCListener";
	public final static String CLOUDSCAPE_DATABASE_RMI_JDBC_PORT_P = "com.syrorio.srv.cloudscape.RmiJdbcPort";

    /**
     * The flag below, g_startcmdShell, defaults to true, so the command shell starts unless this
     * setting turns it off.
     */
    public static final String START_SERVER_COMMAND_SHELL = "com.syrorio.srv.commandshell";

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
     * These platform managers are static and unset until assigned, so all instances share one of
     * each.
     */
    private static AgDBMSPlatformMgr g_pmgr;
    private static AgiORBPlatformMgr g_orbmgr;
    /**
     * Starts false and is shared by every instance.
     */
    private static boolean      g_AnalyzeEnv  = false;

    /**
     * Stays null until a shell is created. It is static, so there is at most one per JVM through
     * this field.
     */
    private static AgCommandShell g_cmdShell;
    /**
     * Defaults to true, which means the command shell starts unless this is changed.
     */
    private static boolean  g_startcmdShell  = true;
    
    /**
     * Despite the m_ prefix this field is static, and it is filled when the class is first loaded.
     * If HttpdRsrc throws at that point, class initialization fails and httpd cannot be used in
     * this JVM.
     */
    private static String m_authHeaderRealm = HttpdRsrc.getIC().getString(141);

    /**
     * Static and false by default, so quick filtering is off unless enabled.
     */
    private static boolean m_bNTGroupUserQuickFilter = false;

	// Event listener holders
	private ObjectHolder m_invokedEventListeners   = null;
	/**
	 * Each event kind has its own holder, and all of them are null until created. Data-source
	 * listeners use DSOObjectHolder instead of ObjectHolder.
	 */
	private ObjectHolder m_scheduledEventListeners = null;
	/**
	 * Hashtable synchronizes each call and rejects null keys and values with NullPointerException.
	 * Compound check-then-put steps still need their own locking.
	 */
	private Hashtable m_ScheduledTimers = null;
	private ObjectHolder m_httpEventListeners	   = null;
	private ObjectHolder m_serverEventListeners	   = null;
	private DSOObjectHolder m_dataSourceEventListeners = null;
	private ObjectHolder m_clusterEventListeners   = null; 

	/**
	 * Created when the class loads and shared by every instance. Hashtable rejects null keys and
	 * values, and it synchronizes each single call but not sequences of calls.
	 */
	private static Hashtable g_servers = new Hashtable();

	/**
	 * This vector contains the list of active servers in this cluster.  
	 */
	private Vector m_serversActiveInCluster = new Vector();

} // httpd
