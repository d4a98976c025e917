package com.syrorio.srv.http;

import com.phaos.SSL.SSLCertificate;
import com.syrorio.db.util.AgDBMSPlatformMgr;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgTimerManager;
import com.syrorio.rt.util.AgiTimerHandler;
import com.syrorio.rt.util.AgoClientPKCS12Info;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rts.rtsutil.DBRegistry;
import com.syrorio.service.api.AgiServiceSubject;
import com.syrorio.shr.ejb2.util.AgoEJB2Debug;
import com.syrorio.shr.util.AgCrypto;
import com.syrorio.shr.util.PropertyMonitoring;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.ambry.DBXFailedInitialization;
import com.syrorio.srv.ambry.DBXFailedToConnect;
import com.syrorio.srv.ambry.Debug;
import com.syrorio.srv.ambry.PropertiesHelper;
import com.syrorio.srv.api.AgiHttpd;
import com.syrorio.srv.api.AgiLogger;
import com.syrorio.srv.api.AgiSilverServer;
import com.syrorio.srv.daemon.DaemonProperties;
import com.syrorio.srv.daemon.ServerHandlerInitException;
import com.syrorio.srv.dbpool.AgJDBCPoolSystemManager;
import com.syrorio.srv.dbutil.AgVerbosePrintWriter;
import com.syrorio.srv.dbutil.CertificateHelper;
import com.syrorio.srv.dbutil.JDBCDriverNotFound;
import com.syrorio.srv.dbutil.MalformedDBEnvException;
import com.syrorio.srv.dbutil.dbEnv;
import com.syrorio.srv.resources.AgServerURLStreamHandlerFactory;
import com.syrorio.srv.resources.AgUserManager;
import com.syrorio.srv.resources.HTTPResource;
import com.syrorio.srv.resources.InvalidResourceException;
import com.syrorio.srv.resources.ResourceStore;
import com.syrorio.srv.resources.ResourceStoreHolder;
import com.syrorio.srv.resources.ResourceStoreManager;
import com.syrorio.srv.rm.FactoryManagerException;
import com.syrorio.srv.security.AgLoginConfig;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.security.AnonUser;
import com.syrorio.srv.sql.AgConnection;
import com.syrorio.srv.sql.Informix.Cloudscape.CloudscapeHelper;
import com.syrorio.srv.trans.AgTransactionManager;
import com.syrorio.srv.trans.TransactionManagerException;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.Configuration;

/**
 * HTTP server daemon. It sets up logging, users, databases, resources and timers, and opens the
 * HTTP and HTTPS listeners.
 */
public class httpd implements AgiHttpd, Runnable, PropertyMonitoring, Cloneable, AgiTimerHandler, AgiSilverServer, AgiServiceSubject
{
    private static httpd g_server = null; // server instance
    private static AgDBMSPlatformMgr g_pmgr; // AgDBMSPlatformMgr instance

    AmbryThread m_ambryThread = null;

    private Logger m_logger = null;
    private String m_silvermasterCatalog = "Silvermaster";

    private AgTimerManager m_timer = null;
    private AgTimerManager m_agenttimer = null;
    private AgTimerManager m_resulttimer = null;  // SQL Result timeout manager

    private boolean m_listen_HTTP_rt = true;
    private boolean m_listen_HTTP_des= true;
    private boolean m_listen_HTTP_admin = true;

    private HttpListener m_listener_rt = null;
    private HttpListener m_listener_des = null;
    private HttpListener m_listener_admin = null;

    private String m_identifier = null;

    private httpdStatistics m_statistics = null; // statistics to be gathered

    private DaemonProperties m_props = null;
    private PropertiesHelper m_propsHelper = null;
    private String m_logger_class = null;

    private File m_space_dir = null;

    private String m_host = null;
    private int m_http_port_rt   = 8001;
    private int m_http_port_des  = 8001;
    private int m_http_port_admin  = 8001;

    private HTTPResource m_root = null;

    private boolean m_upgradeDone = false;

    private AgUserManager m_userManager = null;
    private ResourceStoreManager m_manager = null;
    private File m_root_repository = null;
    private ResourceStore m_root_store = null;
    private String m_root_name = null;
    private int m_minDBConnections;
    private int m_maxDBConnections;
    private int m_dbconn_debug = 0;
    private int m_resultTimeout = 0;

    private ServerSession m_defaultSession;

    private String m_jdbcLogFile;
    private String m_platformMetaFile;
    private AgVerbosePrintWriter m_vout;

    private boolean m_startCloudscapeDatabaseRMIJDBCListener = true;
    private int m_cloudscapeRMIJDBCListenerPort = -1;

    private void initializeResourceStoreManager()
    {
        if (null != m_vout)
            m_vout.println(1, "++ initializing resource manager");
        m_manager = new ResourceStoreManager(this);
    }

    public HTTPResource loadResource(String name)
    {
        // A resource is loaded knowing its owning ResourceStore, the
        // server's URL, the space directory and the server.
        Hashtable defs = new Hashtable(11);
        defs.put("resource-store",m_root_store);
        defs.put("url",this.getURL());
        defs.put("directory",m_space_dir);
        defs.put("server",this);
        try {
            return (HTTPResource) m_root_store.loadResource(name,defs);
        } catch (InvalidResourceException ex) {
            // Only InvalidResourceException maps to null. Other exceptions from the store reach
            // the caller.
            return null;
        }
    }
    public void checkpoint()
    {
        m_manager.checkpoint();
    }

    private synchronized HTTPResource loadRoot(String name)
    {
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
            // Any failure is logged and reported as a null root, leaving the caller to decide
            // whether that is fatal.
            ex.printStackTrace();
            String err = HttpdRsrc.getIC().buildMessage(12,
                    m_root_name,m_root_repository.toString());
            errlog(err);
        }
        return newroot;
    }
    private synchronized HTTPResource changeRoot(String name)
    {
        HTTPResource newroot = loadRoot(name);
        // On failure the previous root and root name stay in place.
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
        if (null != m_vout)
            m_vout.println(1,
                    "++ initializing root resource : " + m_root_repository.toString());

        ResourceStoreHolder dummy = new DummyResourceStoreHolder();
        m_root_store = m_manager.loadResourceStore(dummy,m_root_repository);

        // A root that cannot be loaded aborts server initialization.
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

        m_userManager = new AgUserManager(this);

        // Keep an existing login configuration if it has an "SSSW" entry,
        // otherwise install our own LoginConfig.
        Configuration config = null;
        try
        {
            config = Configuration.getConfiguration();
            AppConfigurationEntry[] configEntry = config.getAppConfigurationEntry("SSSW");
            if (configEntry == null) { config = null; }
        }
        catch (Exception e)
        {
            // A configuration that cannot be obtained is treated the same as one without an "SSSW"
            // entry.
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
        if (m_logger_class != null)
        {
            try
            {
                // The class needs a public no-argument constructor. An AgiLogger is wrapped in a
                // LoggerAdapter. Anything else is cast to Logger, and a ClassCastException there
                // becomes error 13 like any other failure.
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

        // Statistics are created even when no logger is configured, in which case m_logger stays
        // null.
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
            if (dbconn == null)
            {
                warning("initializeClientPKCS12Info failed.");
                // Returning here also skips installing the URL stream handler factory. Any
                // exception thrown before it has the same effect.
                return;  // could not establish a connection.
            }

            SSLCertificate cert = CertificateHelper.getServerCert(dbconn, this.getCertHostname());
            if (null == cert)
                cert = CertificateHelper.getServerCertDSA(dbconn, this.getCertHostname());

            if (cert != null)
            {
                // only if we have a certificate to use do we install it.
                AgoClientPKCS12Info pkcs12info = AgoClientPKCS12Info.getClientPKCS12Info();
                pkcs12info.setPKCS12(cert);
            }

            // The factory is installed whether or not a certificate was found.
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
                m_listener_rt = new HttpListener(this,m_host,m_http_port_rt);
            }
            catch (Exception ex)
            {
                String errmsg = HttpdRsrc.getIC().buildMessage(
                        9,
                        Integer.toString(m_http_port_rt),
                        AgoException.getExceptionMessage(ex));
                errlog(errmsg);
                // Clearing the flag lets the designer and admin listeners try this same port
                // instead of sharing it. With all three ports left at 8001, only the runtime
                // listener is opened, but if it fails, the designer listener tries 8001 next.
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

        // The admin listener is opened only on a port that differs from every listener still
        // flagged active. For example, with runtime 8001, designer 8002 and admin 8002, no admin
        // listener is created and admin traffic goes to the designer listener.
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
        String procUsername = m_props.getString(this,"com.syrorio.srv.process_username",null);
        // Failing to switch user ends the process with exit status 1 rather than running on as the
        // current user.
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
        // With a zero or negative timeout no result timer is created and AmbryWebbase is not given
        // one.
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
        m_ambryThread = new AmbryThread(this,m_identifier);
        // Priority and busy state are set before start so the thread begins with both.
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
        DaemonProperties props = getProperties();
        // A missing property file makes FileOutputStream throw, and the catch below reports it on
        // standard output.
        File propfile = props.getFile(this, "com.syrorio.srv.propfile", null);
        try
        {
            FileOutputStream fout = new FileOutputStream(propfile);
            DaemonProperties localProps = getLocalProperties();
            // Only the local properties are stored, not the merged set.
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
            String defUser = DBRegistry.getDefaultUser();
            String defPwd = DBRegistry.getDefaultPwd();
            String[] up = DBRegistry.getDBUserPass(webmaster);

            if (up == null)
                throw new ServerHandlerInitException(HttpdRsrc.getIC(),43);

            // A DB.User or DB.Passwd property wins over the registry entry for this catalog, which
            // wins over the registry default.
            String user = m_props.getString(this, "DB.User", null == up[0] ? defUser : up[0]);
            String passwd = m_props.getString(this, "DB.Passwd", null == up[1] ? defPwd : up[1]);

            // A missing password is allowed, but a missing user stops initialization with the same
            // error as a missing registry entry.
            if (user == null)
                throw new ServerHandlerInitException(HttpdRsrc.getIC(),43);

            String jdbcURL = m_props.getString(this, "Jdbc.URL", null);
            String jdbcURLAttr = m_props.getString(this, "Jdbc.URL.Attributes", null);
            String jdbcDriver = m_props.getString(this, "Jdbc.Driver", null);
            String ldsKey = m_props.getString(this, "Jdbc.LDSKey", null);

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
                    // The default URL is built from the catalog name. With webmaster
                    // "Silvermaster" it is "jdbc:sssw:odbc:Silvermaster", or
                    // "jdbc:odbc:Silvermaster" when the JDBC-ODBC bridge driver is named. These
                    // defaults live only in locals and are never written back to the properties.
                    if (null == jdbcURL)
                    {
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
            // Set after the first call, so the driver and URL defaults are only filled in once.
            // Later calls pass the Jdbc.URL property as it stands, even if it is null.
            m_upgradeDone = true;

            // the LDS key has no default
            ldsKey = m_props.getString(this, "Jdbc.LDSKey", null);
            // Without an LDS key the server cannot start.
            if (null == ldsKey)
                throw new ServerHandlerInitException(HttpdRsrc.getString(49));

            // DB.Driver, not Jdbc.Driver, is what goes into the dbEnv; jdbcDriver only chooses the
            // URL form above.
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

                // Failing to enable JDBC logging is only a warning and does not stop database
                // setup.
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
            // Installed before the webbases start so database work has a session when no user is
            // present.
            m_defaultSession = new ServerSession(this,defaultUser);

            AgWebbaseMgr wbmgr = AgWebbaseMgr.getWebbaseMgr();
            AgWebbaseMgr.setSession(m_defaultSession);

            // static reference to the AgDBMSPlatformMgr instance
            if (null != m_vout)
                m_vout.println(3, " << initializing Platform manager");

            // g_pmgr must be set before initializeCloudscape, which passes it on. The stored
            // properties are read from env before the webbases start.
            g_pmgr = AgDBMSPlatformMgr.initialize(m_platformMetaFile);

            if (null != m_vout)
                m_vout.println(3, " >> Platform manager initialized");

            initializeCloudscape();

            dbEnv env = getDBEnvFromProps(m_silvermasterCatalog);
            // read in the stored Silvermaster properties
            initializeStoredProperties(env);
            if (null != m_vout)
                m_vout.println(3, " << starting webbases");

            AmbryWebbase wm = wbmgr.startWebbases(env, null, m_minDBConnections, m_maxDBConnections, m_propsHelper);

            if (null != m_vout)
                m_vout.println(3, " >> webbases initialized and connected");
            // Read after the webbases start, so the level only applies from this point on.
            m_dbconn_debug = m_props.getInteger(this, "com.syrorio.srv.dbconn.debug", m_dbconn_debug);
            AmbryWebbase.setDBConnDebug(m_dbconn_debug);
            // Any non-zero connection debug level also turns on EJB2 debug flag 1.
            if (0 != m_dbconn_debug)
            {
                // turn on EJB2 debugging as well
                AgoEJB2Debug.addToDebug(1);
            }

            String rootSID = Integer.toString(wm.getDefaultObject());
            // initializeRootResource reads m_root_repository, so it must run after this method.
            // The repository path is the catalog name plus the default object number, e.g.
            // "Silvermaster/12" on a Unix file system.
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
            // All failures are reported as error 18 with the catalog name.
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
            // Recovery must follow initializeTransactionManager.
            AgTransactionManager.recover(recoveryMode(), true);
        }
        catch (TransactionManagerException e)
        {
            throw new ServerHandlerInitException(e, HttpdRsrc.getIC(), 19, null, null);
        }
    }
    private boolean recoveryMode()
    {
        String mode = m_props.getString(this, "com.syrorio.srv.tm.recovery", null);
        // Only "cold", in any case, selects a cold start. A missing or other value means automatic
        // recovery.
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
            // A factory failure is only printed, and startup continues without the pools.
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
            // g_server must already be set here, because its name is used to start Cloudscape.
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
            // Cloudscape is optional: a missing driver or failed start is only logged. Other
            // exceptions propagate to initializeDatabases.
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
}
