package com.syrorio.srv.http;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgRingBuffer;
import com.syrorio.rt.util.AgRuntime;
import com.syrorio.rt.util.AgiTimerHandler;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.UUID;
import com.syrorio.rts.adminclient.AgAdmin;
import com.syrorio.rts.rtsutil.DBRegistry;
import com.syrorio.service.api.AgiServiceSubject;
import com.syrorio.shr.http.HttpFactory;
import com.syrorio.shr.http.HttpTokenList;
import com.syrorio.shr.util.PropertyMonitoring;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryDeadConnectionPinger;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.ambry.Debug;
import com.syrorio.srv.api.AgiHttpd;
import com.syrorio.srv.api.AgiServer;
import com.syrorio.srv.api.AgiSilverServer;
import com.syrorio.srv.busobj.DSOObjectHolder;
import com.syrorio.srv.busobj.ObjectHolder;
import com.syrorio.srv.cl.AgoFilesystemLoaderMgr;
import com.syrorio.srv.cl.AgoJarLoaderMgr;
import com.syrorio.srv.cl.AgoPackageLoaderMgr;
import com.syrorio.srv.cl.AgoPageLoaderMgr;
import com.syrorio.srv.cl.AgoTreeLoaderMgr;
import com.syrorio.srv.commandshell.AgCommandShell;
import com.syrorio.srv.daemon.DaemonProperties;
import com.syrorio.srv.daemon.ServerHandler;
import com.syrorio.srv.daemon.ServerHandlerInitException;
import com.syrorio.srv.dbutil.AgVerbosePrintWriter;
import com.syrorio.srv.dbutil.dbEnv;
import com.syrorio.srv.fulltextsearch.FullTextHelper;
import com.syrorio.srv.fulltextsearch.FullTextIndexer;
import com.syrorio.srv.resources.AgContentCache;
import com.syrorio.srv.resources.ErrorLogResource;
import com.syrorio.srv.resources.HTTPResource;
import com.syrorio.srv.security.AgLoginContext;
import com.syrorio.srv.security.AgPrincipal;
import com.syrorio.srv.security.NTSystem;
import java.io.FileNotFoundException;
import java.net.Socket;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class httpd
         implements AgiHttpd,
         Runnable,
         PropertyMonitoring,
         Cloneable,
         AgiTimerHandler,
         AgiSilverServer,
         AgiServiceSubject {

   private String windowsServiceName = null;

   /**
    * Ring buffer settings are used only when m_rbFlag is set. They are passed straight to
    * AgRingBuffer at the end of initialize.
    */
   private boolean m_rbFlag = false;
   private int m_rbMaxLen = 2;
   private int m_rbMaxFiles = 5;
   private String m_rbOutputDir = null;

   // Version for obtaining current version on the fly.
   private static String g_version = null;

   private static httpd g_server = null;

   // Look at system environment variables when starting the server.
   private static boolean g_AnalyzeEnv = false;

   // Command Line Interface
   private static AgCommandShell g_cmdShell;

   // start interactive shell by default
   private static boolean g_startcmdShell = true;

   private ObjectHolder m_invokedEventListeners = null;
   private ObjectHolder m_scheduledEventListeners = null;
   private Hashtable m_ScheduledTimers = null;

   private ObjectHolder m_httpEventListeners = null;
   private ObjectHolder m_serverEventListeners = null;
   private DSOObjectHolder m_dataSourceEventListeners = null;
   private ObjectHolder m_clusterEventListeners = null;
   
 
   //console for this process - do not necc have one for each server
   private static HttpdConsole g_console = null;

   private AgoTreeLoaderMgr       m_treeLoaderMgr;
   private AgoPackageLoaderMgr    m_packageLoaderMgr;
   private AgoJarLoaderMgr        m_jarLoaderMgr;
   private AgoPageLoaderMgr       m_pageLoaderMgr;
   private AgoFilesystemLoaderMgr m_filesystemLoaderMgr;

   private static boolean g_initializedAGC = false;

   private boolean m_checkDBSchema       = true;
   private boolean m_exitIfDBsNotSynced  = true;
   private boolean m_runStartAgents      = true;

   AmbryThread  m_ambryThread = null;

   private ClientPool 		m_pool = null;
   private SilverSessionManager	m_sessmgr = null;

   private boolean	m_listen_HTTP_rt    = true;
   private boolean	m_listen_HTTP_des   = true;
   private boolean	m_listen_HTTP_admin = true;

   private HttpListener m_listener_rt        = null;
   private HttpListener m_listener_des       = null;
   private HttpListener m_listener_admin     = null;

   private HttpsListener m_listener_rsa_rt    = null;
   private HttpsListener m_listener_rsa_des   = null;
   private HttpsListener m_listener_rsa_admin = null;
   private HttpsListener m_listener_dsa_rt    = null;
   private HttpsListener m_listener_dsa_des   = null;
   private HttpsListener m_listener_dsa_admin = null;

   private int			m_listenerCount = 0;
   private String  m_identifier   = null;
   private DaemonProperties m_props   = null;

   /**
    * All three listener kinds default to port 8001.
    */
   private int         m_http_port_rt      = 8001;
   private int         m_http_port_des     = 8001;
   private int         m_http_port_admin   = 8001;

   private int                  m_client_CertReqLevel = 0;
   private HTTPResource         m_root         = null;
   private String               m_url          = null;
   private boolean              m_runFulcrum  = false;
   /**
    * 0 before initialize, 1 once initialize has finished. 4 means stopping: new listeners and
    * connections are refused.
    */
   private int                  m_runState     = 0;

   private boolean	m_restarting   = false;

   /**
    * The methods listed in the Public header of a server-wide OPTIONS reply.
    */
   private String       [] m_publicMethods = {
      "GET",
      "HEAD",
      "PUT",
      "POST",
      "LINK",
      "UNLINK",
      "DELETE",
      "OPTIONS"
   };

   private HttpTokenList m_publicHeader = null;

   private boolean m_jms_server_launch = false;
   private int m_jdbcConnPingInterval  = 3600;

   private static boolean g_allowCreateOnPost = false;

   private AgContentCache m_contentCache    = null;
   private boolean        m_contentCacheEnabled = true;
   /**
    * 131072 bytes is 128 KiB per item in memory, and 4194304 bytes is 4 MiB in total.
    */
   private int            m_contentCacheMemoryMaxContentSize = 131072;
   private int            m_contentCacheMemoryMaxSize = 4194304;
   private String         m_contentCacheDiskDirectory = "ContentCache";
   private int            m_contentCacheDiskMaxContentSize = 2097158;
   private int            m_contentCacheDiskMaxSize = 20000000;

   private static boolean g_fulcrumHackInUse = false;

   private AgVerbosePrintWriter  m_vout;

   private static boolean m_bootSequenceComplete = false;

   private String m_UUID;

   private AgoMemoryUsageMonitor m_memoryUsageMonitor;

   /**
    * Each listener is started on its own, so a failure on one port (for example, one already in
    * use) is logged with that port number and the other listeners still start.
    */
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

      g_version = HttpdRsrc.getIC().buildMessage(1,
                       HttpdRsrc.getString(2),
                       HttpdRsrc.getString(0));

      // start listeners
      startHTTPListeners();
      startHTTPSListeners();

      // Wait for the listeners to end...
      m_ambryThread.markBusy("Waiting for listeners to exit");

      // The secure listeners are joined first, then the plain ones. The method returns only after
      // every started listener has ended.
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
         // An interrupt stops the waiting early. The finally block still runs cleanup.
         return;
      } finally {
         // Cleanup runs on every exit. m_restarting is passed on so cleanup can tell a restart
         // from a stop.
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
      // The URL is compared by reference against the shared server marker, so only a request
      // parsed to that exact object, such as "OPTIONS *", is answered here without a resource
      // lookup.
      if (request.getURL() == Request.THE_SERVER &&
            request.getMethod().equals("OPTIONS")) {

         HttpTokenList pub = null;

         // The Public header list is built lazily on first use. The lock makes sure every thread
         // sees the one built instance.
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
      // The lookup may produce a reply itself, such as a redirect or an error. That reply is
      // returned as is, and the lookup state is not reset.
      if (m_root.lookup(ls, lr) && lr.hasReply()) {
         return lr.getReply();
      }

      Reply reply = null;

      HTTPResource target = lr.getTarget();
      if (target != null) {
         request.setTargetResource(target);

         // Update the thread state for debugging.
         AmbryThread thread = (AmbryThread) request.getClient().getThread();
         thread.markBusy("Processing " + request.getMethod() + " for " + target.getURL());
         reply = target.perform(request, lr.getFilters());
      }

	else {
		// No resource was found, so a 404 is built. The filters still get to see it as outgoing.
		HTTPFilter[] filters = lr.getFilters();

		reply = ErrorLogResource.errorReply(null, request, 404, HttpdRsrc.getIC()
		                .buildMessage(21,
		                                request.getClient().getSession().getLocale(),
		                                request.getURL().toString(),
		                                null), null, null);

		if (filters != null) {
			// Filters run in reverse order, last to first, and null slots are skipped. The first
			// filter to return a reply replaces the 404 entirely, and later filters are not run.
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

      // Lookup state and result are cleared only on this path. The OPTIONS path and the direct
      // lookup reply return before this point.
      ls.reset(null);
      lr.reset(null);

      return reply;
   }

   private void displayMessages(Vector msgs) {
      // A null list prints nothing. Every element must be a String.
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
      // Only properties and stored settings are loaded here. There is no observer registration and
      // none of the rest of the startup in initialize.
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

      g_AnalyzeEnv = m_props.getBoolean(this, "com.syrorio.srv.analyze.env", false);
      
      // -999 marks the property as unset. Verbose output is enabled only when a level is given,
      // and it goes to the console unless a file is also named.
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

      // The package is appended with "|", the separator this system property uses. This keeps any
      // handler packages already configured.
      String pkgProp = System.getProperty("java.protocol.handler.pkgs");
      if (pkgProp != null) {
         pkgProp = pkgProp + "|com.syrorio.srv.net";
      }
      else {
         pkgProp = "com.syrorio.srv.net";
      }
      System.setProperty("java.protocol.handler.pkgs", pkgProp);

      // A fresh UUID is made on every initialize, so a restarted server gets a new identity.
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

      // The property defaults to true, so the memory monitor runs only when it is set to false
      // explicitly.
      if (! m_props.getBoolean(this, "com.syrorio.srv.disableMemMonitor", true)) {
         m_memoryUsageMonitor = new AgoMemoryUsageMonitor(this);
      }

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

         // A non-null result means at least one schema is out of sync. The messages are printed
         // before any exit.
         Vector emsgs = checkAllDBSchemas();
         if (null != emsgs) {
            displayMessages(emsgs);

            if (m_exitIfDBsNotSynced) {
               // Exit code 777 marks a schema mismatch. Set m_exitIfDBsNotSynced to false to keep
               // running with the messages only.
               System.exit(777);
            }
         }
      }

      /* Initialize the resources create and configure ResourceStoreMgr */
      initializeResourceStoreManager();

      /* create root resource. */
      initializeRootResource();

	  // The interactive shell is not started when running as a Windows service, since there is no
	  // console to read from.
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
         // The EJB session is removed in the finally block, even if a start listener throws.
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

      // A zero or negative interval, which is the default, leaves the session watcher off.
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

      // If the ring buffer cannot be created, stdout and stderr are left unchanged and the server
      // keeps starting.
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
     httpd server = null;

     try {
        // This is a shallow copy: fields are shared with the source instance until they are
        // replaced below. Static state, such as the console and command shell, is always shared.
        server = (httpd) clone();
     }
      catch (CloneNotSupportedException ex) {
         throw new ServerHandlerInitException(getClass().getName() + ": clone not supported !" );
      }

      // set required parts of the clone (identifier, properties)
      server.m_url    = null;
      // The clone gets its own identifier and properties. It registers itself as their observer so
      // property changes reach it.
      server.m_identifier = id;
      server.m_props = props;

      // register new server instance as observer of cached properties
      server.m_props.registerObserver(server);

      // initialize remaining parts
      server.initializeProperties();
      // Only the per-instance parts are rebuilt here. Databases, security, loaders and business
      // objects stay shared with the source server.
      server.initializeRootResource();
      server.initializeServerSockets();
      server.initializeTimerManager();
      server.initializeThread();

      // start all the client processors (threads) & thread watcher
      server.m_pool = new ClientPool(server);

      return( server);
   }

   public static void main (String[] args) {
   	// Some code looks up resources through the context class loader. Fall back to the system
   	// loader when none is set.
   	if ( Thread.currentThread().getContextClassLoader() == null ) {
 		Thread.currentThread().setContextClassLoader( ClassLoader.getSystemClassLoader() );
   	}

      try {
         g_server = new httpd();

         // The runtime is set up only once per process, even if main runs again.
         if( ! g_initializedAGC) {
             AgRuntime.init(args, new AgSessionListMux(g_server));

             AgAdmin.setRunningInServer();

             g_initializedAGC = true;
         }

         String cmdid =  "http-server";

         // Setup cached properties
         DaemonProperties props = new DaemonProperties();
         props.setAllProperties(System.getProperties());

         g_console = new HttpdConsole(args, g_server, props);
         Debug.init();
         
         g_server.initialize(cmdid, props);

         // Set only after initialize returns without error.
         m_bootSequenceComplete = true;
         
         if(!AGC.isOS_Linux  && !AGC.isOS_SolarisIntel){
        	 if(g_server.m_runFulcrum){
        		 g_fulcrumHackInUse = AGC.getOSType() != "AnyWindows";
		        if(g_fulcrumHackInUse){
		        	FullTextHelper.performFTTask();
		        }
			 }
         }
      }
      catch (Throwable e) {
         // Any error during boot, including an Error, is passed to fatal rather than ending main
         // silently.
         g_server.fatal(e, HttpdRsrc.getString(11));
      }
   }

   /**
    * Counts a started listener.
    * @return false if server is about to stop else true
    */
   public boolean listenerStarted() {
      // While stopping (state 4), a newly started listener is refused and is not counted.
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
         return;
      }

      // Connections that arrive before the client pool exists, or null sockets, are dropped.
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
       // Levels 0 to 2 accept every connection. Levels 3 and 4 need a valid client certificate.
       // Level 5 and above also need a login context built from it.
       if (m_client_CertReqLevel <= 2) {
           bValid = true;
       }
       else if (m_client_CertReqLevel >= 5) {
           bValid = bValidCert && lc != null;
       }
       else {
           bValid = bValidCert;
       }

       // At level 6 the certificate is only checked. The login context is logged out and dropped,
       // so the connection goes on without that identity. Any logout error is ignored so the
       // connection is still handed on.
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
      // Pairs with listenerStarted. It is only called for listeners that were counted there.
      m_listenerCount--;
   }

   /**
    * Return the session manager.
    */
   public SilverSessionManager getSessionManager() {
      return m_sessmgr;
   }

   public static Enumeration enumerateKnownWebbaseNames() {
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

   /**
    * Until this runs during initialize, all the holder getters return null.
    */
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
}
