package com.syrorio.srv.http;

import com.syrorio.rt.util.AgiTimerHandler;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoRsrcMgr;
import com.syrorio.rts.rtsutil.DBRegistry;
import com.syrorio.service.api.AgiServiceSubject;
import com.syrorio.shr.util.PropertyMonitoring;
import com.syrorio.srv.ambry.AmbryResult;
import com.syrorio.srv.ambry.AmbryThreadLog;
import com.syrorio.srv.ambry.AmbryThreadPool;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.ambry.PropertiesHelper;
import com.syrorio.srv.api.AgiHttpd;
import com.syrorio.srv.api.AgiSilverServer;
import com.syrorio.srv.api.AgiThreadPool;
import com.syrorio.srv.daemon.DaemonProperties;
import com.syrorio.srv.daemon.ServerHandlerInitException;
import com.syrorio.srv.dbutil.AgVerbosePrintWriter;
import com.syrorio.srv.dbutil.PvDBMeta;
import com.syrorio.srv.dbutil.dbEnv;
import com.syrorio.srv.resources.AgTimestampResource;
import com.syrorio.srv.sql.AgConnection;
import com.syrorio.srv.sql.AgConnectionFactory;
import java.io.File;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.util.Vector;

public class httpd implements AgiHttpd, Runnable,
				PropertyMonitoring, Cloneable,
				AgiTimerHandler,
							AgiSilverServer, AgiServiceSubject
{
  /**
   * These keys are public and not final. Reassigning them changes which property the reads in
   * initializeStoredProperties use.
   */
  public static String SHOW_ALLTABLES_P = "com.syrorio.db.ignoreSelectPrivilege";
  public static String ENABLE_FULCRUM_P      = "com.syrorio.srv.enable.fulcrum";


  private static boolean g_AnalyzeEnv = false;
  /**
   * This is loaded from the resource bundle at class load. Being static, it is overwritten by
   * whichever server last reads com.syrorio.srv.http.authHeaderRealm.
   */
  private static String  m_authHeaderRealm = HttpdRsrc.getIC().getString(141);

  /**
   * Turns on the quick filter for matching NT users and groups.
   * This is off (false) by default.
   */
  private static boolean m_bNTGroupUserQuickFilter = false;

  private boolean m_checkDBSchema = true;
  private boolean m_exitIfDBsNotSynced = true;
  private boolean m_runStartAgents = true;

  private String m_software = "SilverStream/3.0";
  private String m_silvermasterCatalog = "Silvermaster";

  private boolean m_listen_HTTP_rt =    true;
  private boolean m_listen_HTTP_des =   true;
  private boolean m_listen_HTTP_admin = true;
  private boolean m_listen_HTTPS_RSA_rt = true;
  private boolean m_listen_HTTPS_RSA_des = true;
  private boolean m_listen_HTTPS_RSA_admin = true;
  private boolean m_listen_HTTPS_DSA_rt = true;
  private boolean m_listen_HTTPS_DSA_des = true;
  private boolean m_listen_HTTPS_DSA_admin = true;
  private boolean m_listen_RMI_IIOP = true;

  private DaemonProperties m_props = null;
  private PropertiesHelper m_propsHelper  = null;
  private boolean m_tracep = false;
  private boolean m_keep = true;
  private String  m_logger_class = null;
  private File m_root_dir = null;
  private File m_space_dir = null;
  private String  m_host = null;
  private String  m_defhost = null;
  private int  m_http_port_rt = 8001;
  private int  m_http_port_des = 8001;
  private int  m_http_port_admin = 8001;
  private int  m_https_port_rsa_rt = 443;
  private int  m_https_port_rsa_des = 443;
  private int  m_https_port_rsa_admin = 443;
  private int  m_https_port_dsa_rt = 443;
  private int  m_https_port_dsa_des = 443;
  private int  m_https_port_dsa_admin = 443;
  private String  m_debug_address = null;
  private int  m_client_debug = 0;
  private boolean m_client_reqauth = false;
  private int  m_client_CertReqLevel = 0;
  private int    m_sessionSupport = 3;
  private String m_DefaultSecurityAuthority = null;
  private String m_DefaultSecurityRealm = null;
  private boolean  m_bypassPutableCheck = false;
  private int  m_agent_debug = 0;
  private int  m_mail_debug = 0;
  private boolean m_echoRequest = false;
  private int   m_request_time_out = 1200000;
  private int   m_connection_time_out = 1200000;
  private int m_session_time_out = 300000;
  private int  m_client_priority = 5;
  private int  m_listener_highpriority = 10;
  private int  m_listener_lowpriority = 3;
  private int  m_client_bufsize = 8192;
  private boolean  m_sensitivity = true;
  private boolean  m_runFulcrum = false;
  private String m_root_name = null;
  private String  m_globalContextURL = "file:/SilverStream/Resources/";
  private int m_resultBufferCount = 20;

  private String m_docurl = null;
  /**
   * The com.syrorio.srv.publicMethods property replaces this whole list; it does not add to it.
   */
  private String[] m_publicMethods = new String[] { "GET", "HEAD", "PUT", "POST", "LINK", "UNLINK", "DELETE", "OPTIONS" };
  private int m_minDBConnections;
  private int m_maxDBConnections;
  private int m_popPollInterval = 0;
  private Vector  m_popPollServers = null;
  private boolean m_recordTimestamps = false;
  private boolean m_jms_server_launch = false;
  private int  m_jms_serv_start_wait = 6000;
  private String  m_jms_serv_options;

  private int m_sql_debug = 0;
  private int m_jms_debug = 0;
  private int m_invctx_debug = 0;
  private boolean m_invctx_rel_res = true;
  private int m_dbconn_debug = 0;
  private int m_resultMaxRows = -1;
  private int m_resultTimeout = 0;
  private String m_defaultEncoding = null;
  private static boolean g_allowCreateOnPost = false;

  private boolean m_contentCacheEnabled = true;
  /**
   * 128*1024 = 131072 and 4096*1024 = 4194304. Both can be overridden by the ContentCache.Memory
   * properties.
   */
  private int m_contentCacheMemoryMaxContentSize = 128*1024;
  private int m_contentCacheMemoryMaxSize = 4096*1024;
  private String m_contentCacheDiskDirectory = "ContentCache";
  private int m_contentCacheDiskMaxContentSize = 2097158;
  private int m_contentCacheDiskMaxSize = 20000000;
  private boolean m_disableDirListing = false;

  private String m_jdbcLogFile;
  private String m_platformMetaFile;

  private int m_srvNameServicePort = 54890;

  /**
   * -1 means no IIOP SSL port bound is configured.
   */
  private int m_srvIiopSslPortMin = -1;
  private int m_srvIiopSslPortMax = -1;

  private AgVerbosePrintWriter  m_vout;

  private static boolean g_pvDBverbose = false;

  private boolean m_rmi_IIOP_SSL = false;

  /**
   * These are reconfigured from the trusted.clients and trusted.servers properties during
   * initialization.
   */
  private HostnameTrustVerifier m_trustedClients = new HostnameTrustVerifier("Client");
  private HostnameTrustVerifier m_trustedServers = new HostnameTrustVerifier("Server");
  /**
   * Created during initialization; it stays null until initializeStoredProperties runs.
   */
  private AgiThreadPool  m_servletBackgroundThreadPool = null;
  private int m_servletBackgroundThreadsMax =  10;


  /**
   * Loads this server's configuration into the fields below. Unless local properties are enabled,
   * the stored properties are first read from the database and merged into m_props. Every later
   * read in this method uses that merged set, so the merge has to come first. Failure to connect
   * or to read raises ServerHandlerInitException.
   */
  private void initializeStoredProperties(dbEnv env)
    throws ServerHandlerInitException
  {
    // m_vout may be null; when it is, verbose output is simply skipped.
    if ( null != m_vout )
    {
      m_vout.println(2, " >> initializing properties from property values stored in webmaster");
    }

    String rootstr  = null;
    String spacestr = null;

    AgConnection dbConn  = null;

    boolean enableLocal = false;
    // When this is true the database is never opened and m_props is used exactly as it was passed
    // in.
    enableLocal = m_props.getBoolean(this,"com.syrorio.srv.enable.localprops", false);

    if(!enableLocal)
    {
      try
      {
        // A failed connection is reported with message 18 and the catalog name, which tells it
        // apart from a read failure (message 20).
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

        // This is thrown inside the try, so the catch below wraps it again under the same message
        // 20.
        if (null == ph )
          throw new ServerHandlerInitException(null, HttpdRsrc.getIC(), 20, null, null);
        m_propsHelper = ph;

        DaemonProperties storedProps = ph.getProperties();

        // Stored values are merged with the local ones first, then merged again per environment.
        // The result replaces m_props for the rest of startup.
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
        // This runs on success and on failure alike. Close errors are swallowed so they cannot
        // mask the exception already being thrown.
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


    // The platform default encoding of System.out, used only as the fallback when no
    // defaultEncoding property is set.
    String defEncoding = new OutputStreamWriter(System.out).getEncoding();


    m_keep = m_props.getBoolean(this,"com.syrorio.srv.keepAlive", m_keep);

    // These are only read here; they are resolved to directories further down, after the other
    // settings.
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

    // The default is a fixed true, not the current field value.
    m_sensitivity = m_props.getBoolean(this,"com.syrorio.srv.checkSensitivity", true);
    m_publicMethods = m_props.getStringArray(this,"com.syrorio.srv.publicMethods", m_publicMethods);
    m_resultBufferCount = m_props.getInteger(this,"com.syrorio.srv.ambry.Result.Buffers", m_resultBufferCount);
    // This is a static setter, so the value applies to every AmbryResult in the process, not just
    // this server.
    AmbryResult.setBufferCount(m_resultBufferCount);

    m_recordTimestamps = m_props.getBoolean(this,"com.syrorio.srv.timestamp", m_recordTimestamps);
    AgTimestampResource.setRecordTimestamps(m_recordTimestamps);

    m_globalContextURL = m_props.getString(this,"com.syrorio.srv.globalContextURL", m_globalContextURL);
    m_popPollInterval  = m_props.getInteger(this,"POP.Poll.Interval", 0);
    // Taken from the registry, not from the properties.
    m_popPollServers = DBRegistry.getMailUsers();
    // The default here is false, so the field's initial true survives only if this method never
    // runs.
    m_checkDBSchema = m_props.getBoolean(this,"com.syrorio.srv.dbcheck", false);
    // These properties are negated. Both flags stay true unless the matching "no..." property is
    // set to true.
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
    // A new pool is built on every call. It must come after the threads_max read above, or it
    // would use the old size.
    m_servletBackgroundThreadPool = new AmbryThreadPool("ServletBackgroundPool", m_servletBackgroundThreadsMax);

    // A value of -1 keeps the current port. For example, -1 for nameServicePort leaves it at
    // 54890, while the IIOP SSL bounds stay -1 unless set to something else.
    int nsPort = m_props.getInteger(this,"com.syrorio.srv.nameServicePort", m_srvNameServicePort);
    if (nsPort != -1)
      m_srvNameServicePort = nsPort;

    int iiopSslPortMin = m_props.getInteger(this,"com.syrorio.srv.port_iiop_ssl_min", m_srvIiopSslPortMin);
    if (iiopSslPortMin != -1)
      m_srvIiopSslPortMin = iiopSslPortMin;

    int iiopSslPortMax = m_props.getInteger(this,"com.syrorio.srv.port_iiop_ssl_max", m_srvIiopSslPortMax);
    if (iiopSslPortMax != -1)
      m_srvIiopSslPortMax = iiopSslPortMax;

    // This is a static flag, so the last server to initialize decides it for all instances.
    g_allowCreateOnPost = m_props.getBoolean(this,"com.syrorio.srv.allowCreateOnPost", false);

    // Without a configured root the working directory is used. If even that is absent, startup
    // fails.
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
      // With no space property, the filesystem root is used.
      m_space_dir = new File("/");
    }
    else
    {
      m_space_dir = new File(spacestr);
    }

    String propval = m_props.getString(this,"com.syrorio.srv.docurl", null);
    if (propval != null) {
      try {
        URL u = new URL(new URL(getURL()), propval);

        m_docurl = u.toExternalForm();
      }
      catch (Exception ex) {
      }
    }

    int threadLogSize = m_props.getInteger(this,"com.syrorio.srv.threadLogSize",0);
    // Zero or a negative size leaves the thread log uninitialized.
    if (threadLogSize > 0) {
      AmbryThreadLog.initialize(threadLogSize);
    }

    String watchFile = m_props.getString(this,"com.syrorio.srv.httpdwatcher",null);
    if (watchFile != null) {
      // This starts a separate thread on every call that sets the property.
      HttpdWatcher watcher = new HttpdWatcher(new File(watchFile),this);
      watcher.start();
      System.out.println("Started debugging watcher with watch file "+watchFile);
    }

    m_minDBConnections = m_props.getInteger(this,"com.syrorio.srv.minDBConnections",1);
    m_maxDBConnections = m_props.getInteger(this,"com.syrorio.srv.maxDBConnections",2);

    // The maximum is raised to the minimum when configured lower. For example, min 5 and max 2
    // gives max 5.
    if (m_maxDBConnections < m_minDBConnections)
      m_maxDBConnections = m_minDBConnections;


    m_root_name = m_props.getString(this,"com.syrorio.srv.root.name",m_silvermasterCatalog);

    boolean viewLenient = m_props.getBoolean(this, "com.syrorio.db.viewLenient", false);
    // This is a static setting on PvDBMeta and affects all database metadata users in the process.
    PvDBMeta.setViewLenient(viewLenient);

    boolean showAllTables = m_props.getBoolean(this, SHOW_ALLTABLES_P, false);
    PvDBMeta.setShowAllTables(showAllTables);

    m_resultMaxRows = m_props.getInteger(this,"com.syrorio.srv.ambry.Result.maxrows", m_resultMaxRows);
    AmbryWebbase.setResultMaxRows(m_resultMaxRows);

    m_resultTimeout = m_props.getInteger(this,"com.syrorio.srv.ambry.Result.timeout", m_resultTimeout);
    AmbryWebbase.setResultTimeout(m_resultTimeout);

    // "*" is the default when no trust list is configured.
    setTrustedClients(m_props.getString(this,"com.syrorio.srv.trusted.clients", "*"));
    setTrustedServers(m_props.getString(this,"com.syrorio.srv.trusted.servers", "*"));

    // pick up the default realm name used in the WWW-Authenticate header
    m_authHeaderRealm = m_props.getString(this,"com.syrorio.srv.http.authHeaderRealm",m_authHeaderRealm);

    // turn on the quick filter for NT group/user checks
    m_bNTGroupUserQuickFilter = m_props.getBoolean(this,"com.syrorio.srv.NTGroupUserQuickFilter",m_bNTGroupUserQuickFilter);


    // dump the resulting environment and stop the process
    if (g_AnalyzeEnv){
      // This is only reached when g_AnalyzeEnv is true. It prints every effective setting and then
      // ends the process.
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

      // The JVM exits with status 0 here, so startup never continues and the closing verbose
      // message is not printed.
      System.exit(0);
    }

    if ( null != m_vout )
    {
      m_vout.println(2, " >> properties initialized from property values stored in webmaster");
    }

  }

  
}
