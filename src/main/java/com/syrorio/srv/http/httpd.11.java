package com.syrorio.srv.http;
import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgiTimerHandler;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoServerPortInfo;
import com.syrorio.rts.rtsutil.POP3User;
import com.syrorio.service.api.AgiServiceSubject;
import com.syrorio.shr.util.PropertyMonitoring;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryException;
import com.syrorio.srv.ambry.AmbryInternalException;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.ambry.DBXFailedInitialization;
import com.syrorio.srv.ambry.DBXFailedToConnect;
import com.syrorio.srv.api.AgiCsiv2Info;
import com.syrorio.srv.api.AgiDatabase;
import com.syrorio.srv.api.AgiHttpd;
import com.syrorio.srv.api.AgiMemoryUsageNotification;
import com.syrorio.srv.api.AgiServer;
import com.syrorio.srv.api.AgiSessBeanRecoveryMgr;
import com.syrorio.srv.api.AgiSilverServer;
import com.syrorio.srv.api.AgoCacheMgrCommException;
import com.syrorio.srv.busobj.MailPoller;
import com.syrorio.srv.busobj.ObjectHolder;
import com.syrorio.srv.busobj.PvBusinessObject;
import com.syrorio.srv.cluster.AgClusterMgr;
import com.syrorio.srv.cluster.AgoCacheMgrConnectException;
import com.syrorio.srv.cluster.AgoSilverServerCallback;
import com.syrorio.srv.dbutil.AgVerbosePrintWriter;
import com.syrorio.srv.ejb.AgoEJBContainer;
import com.syrorio.srv.ejb2.base.AgoEJB2Container;
import com.syrorio.srv.ejbutil.AgoSessBeanRecoveryMgr;
import com.syrorio.srv.jndi.LDAPCtx;
import com.syrorio.srv.jndi.NisPlusCtx;
import com.syrorio.srv.resources.AgDirectoryResource;
import com.syrorio.srv.resources.AgUserManager;
import com.syrorio.srv.resources.AgWebbaseResource;
import com.syrorio.srv.resources.HTTPResource;
import com.syrorio.srv.resources.InvalidResourceException;
import com.syrorio.srv.resources.SecurityResource;
import com.syrorio.srv.trans.AgTransactionManager;
import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.rmi.ConnectException;
import java.rmi.RemoteException;
import java.rmi.UnmarshalException;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.transaction.TransactionManager;
import javax.transaction.UserTransaction;

/**
 * Server core. It starts and stops per-database services (EJB containers, business objects,
 * resource adapters, J2EE applications, mail polling) and forwards cache invalidations to the
 * cluster through m_callback.
 */
public class httpd implements AgiHttpd, Runnable, PropertyMonitoring, Cloneable, AgiTimerHandler, AgiSilverServer, AgiServiceSubject
{

    /**
     * The try count and sleep interval are passed to AgClusterMgr.connect every time the cluster
     * connection is rebuilt.
     */
    private static int   g_cacheMgrTryCount;
        private static int g_cacheMgrSleepInterval;

    private    String
                            m_host           = null,
                            m_url            = null;

    private HTTPResource m_root = null;
    private AgUserManager m_userManager = null;

        private int    m_popPollInterval = 0;
        private Vector m_popPollServers = null;

    private String m_jms_serv_options;
    private int m_jms_debug = 0;

    AgoSilverServerCallback   m_callback;

    private ServerSession       m_defaultSession;
        private AgVerbosePrintWriter m_vout;

    private AgoRMIServer m_remoteServer;
    private AgoMemoryUsageMonitor m_memoryUsageMonitor;

    // Used to recover failed stateful session bean instances.
    private AgiSessBeanRecoveryMgr m_recoveryMgr;

    //
    //In the following RealmMap arrays, the element in even numbered 
    //position is the key to be mapped onto the element in the odd
    //numbered position. Odd index contains default attribute name.
    // 
    //RealmMap - mapping attribute types found in client realm to 
    // default attributes names in csiv2 realm
    private static final String[] g_clientToCsiv2RealmMap = {
        //client-key-string  csiv2-default-string
        "SSSW",     "default",
        "NT",                 "default",
        "LDAP",          "default",
        "NISPLUS",     "default",
        "SYS",         "default",
        "CERT",        "certificate"
    };

    //RealmMap - mapping attribute types found in csiv2 realm 
    // to ones found in server realm
    private static final String[] g_csiv2ToServerRealmMap = {
        //csiv2-key-string  server-default-string
        "certificate",     "CERT"
    };

    private AgoServerPortInfo[]   m_serverPortInfo;

    /**
     * Builds the whole command line for starting the JMS broker in a separate Java process.
     */
    private String getJMQStartCmd()
    {
        int port = getJbrokerMQPort();
        String jMQExecPath = AGC.getJbrokerMQExecPath("");
        // Keeps only the directory part of the broker executable path, which becomes
        // cloudscape.system.home; for example "/opt/mq/bin/broker" gives "/opt/mq/bin". A path
        // with no separator makes lastIndexOf return -1, and substring then throws
        // StringIndexOutOfBoundsException.
        jMQExecPath = jMQExecPath.substring(0, jMQExecPath.lastIndexOf(File.separator));

        // Assemble the JMQ start command
        String startDir  = AGC.getJavaDir() + " -cp ";
        // On Windows the classpath is quoted so that a path containing spaces stays a single
        // argument.
        if (AGC.isOS_AnyWindows)
            startDir += "\"" +  getJMQClasspath() + "\"";
        else    
            startDir += getJMQClasspath();

        // The broker's initial reference and ORB port both use the same JbrokerMQ port.
        startDir += " -DORBDefaultInitRef=" + AgoOrbSingleton.getOrbSingleton().getCorbanameUrl(getHost(), port, null);
        startDir += " -DORBPort=" + port;

        if (m_host != null)
            startDir += " -DORBHost=" + m_host;

        // Extra options are inserted verbatim, with spaces on both sides so they don't run into
        // the neighbouring arguments.
        if (null != m_jms_serv_options) // Add optional broker server options
        {
            startDir += " " + m_jms_serv_options + " ";
        }

        // A value of 0 adds no flags, 1 turns on broker output, and anything above 1 also adds ORB
        // message tracing.
        if (m_jms_debug == 1)
            startDir += " -DJMQDebug=true";   // to enable broker output
        else if (m_jms_debug > 1)
            startDir += " -DJMQDebug=true -DORBDebug=true"; // enable orbserver message trace
        // Now get broker executable
        if (AGC.isOS_AnyWindows)
        {
            // The main class and "-props" go last because the Java launcher passes everything
            // after the main class to JMSServer as program arguments, not as JVM options.
            startDir += " -Dcloudscape.system.home=\"" + jMQExecPath + "\""
                     + " com.syrorio.jms.server.JMSServer" + " -props " + "\"" + AGC.getJbrokerMQLibPath() + File.separator + "msgsvc.properties" + "\"";
        }
        else
        {
            startDir += " -Dcloudscape.system.home=" + jMQExecPath
                     + " com.syrorio.jms.server.JMSServer" + " -props " + AGC.getJbrokerMQLibPath() + File.separator + "msgsvc.properties";
        }

        // Only prints the host and port. The command is returned to the caller, not run here.
        System.out.println(HttpdRsrc.getIC().buildMessage(178, getHost(), "" + port));
        return startDir;
    }

    /**
     * Computes classpath to use for JMQ broker server process
     */
    private String getJMQClasspath()
    {
        // Falls back to "." when java.class.path is not set.
        String systemClasspath = System.getProperty("java.class.path", ".");

        // Broker libraries come before the server's own classpath, so their classes are found
        // first. getJbrokerMQLibJarsZips is joined to systemClasspath with no separator added
        // here, so it has to end with one itself.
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
            // The first occurrence of a key wins, and a later duplicate is ignored. The array must
            // hold an even number of entries, or reading i+1 on the last key runs past the end.
            // The shown array gives six keys, with "CERT" mapped to "certificate" and the rest to
            // "default".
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
            if (null != m_remoteServer)
            {
                // Both unbinds share one try, so if this one throws, the UserTransaction unbind is
                // skipped and the error is dropped. The context is still closed in finally.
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

        Enumeration wbns = enumerateKnownWebbaseNames();
        if (wbns == null)
        {
            return;
        }

        AgiServer s = m_defaultSession.getAgiServer();
        while (wbns.hasMoreElements())
        {
            wbn = (String) wbns.nextElement();
            // Errors are caught per database, so one database that fails to connect or initialize
            // does not keep the others from getting their containers.
            try
            {
                AgiDatabase db  = s.getDatabase(wbn);
                AmbryWebbase wb = AgWebbaseMgr.lookup(wbn);

                AgoEJBContainer cont = new AgoEJBContainer(this, db,
                    m_userManager, "EJB Container for " + wbn);
                // Each database gets both container kinds, with the same label and the same user
                // manager.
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

        // One try wraps the whole loop, so the first database that fails ends processing for all
        // the databases after it. initializeEJB, by contrast, catches inside its loop.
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

                // Databases reachable as a webbase resource under the root are set up through that
                // resource and the default session. Other names go straight to PvBusinessObject
                // with their AmbryWebbase.
                if (r instanceof AgWebbaseResource)
                {
                    AgWebbaseResource wbr = (AgWebbaseResource)r;
                    if(isResourceAdapter)
                    {
                        if (agentDebug(1))
                        {
                            System.out.println("Initializing resource adapter objects in database: "+wbn);
                        }
                        // The webbase root is loaded through the resource before its resource
                        // adapters are initialized.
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

        // As in initializeBusObjs, the first failing database stops the loop, and the remaining
        // databases keep their applications running.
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

    private MailPoller m_mailPoller = new MailPoller(this);

    private void initializeMail()
    {
        // With no POP servers configured, no holders are made and the poller is never scheduled.
        if (m_popPollServers == null ) return;

        int len = m_popPollServers.size();
        for (int i = 0; i < len; i++)
        {
            POP3User user = (POP3User) m_popPollServers.elementAt(i);
            String name = user.getUser();
            ObjectHolder list = new ObjectHolder("MailAccount "+name);
            // If a user name appears twice, the later holder replaces the earlier one.
            m_mailListeners.put(name, list);
        }
        // Scheduled only after every holder is in place, so the poller can find each account
        // through getMailObjectHolder.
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
        // The table is replaced whole instead of being edited in place. Holders for accounts that
        // were dropped are discarded, and a null server list leaves an empty table.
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
        // When there are no database names, the result is a single message, not null.
        if (null==(e = webmaster.enumerateNames()))
        {
            emsgs.addElement(HttpdRsrc.getString(16));
            return emsgs;
        }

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

        // Returns null, not an empty vector, when every schema check passes, so callers test for
        // null. A failing database only adds a message, and the loop goes on with the next one.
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
            String url = dbName + "/" + AGC.getClassPath()+"/";
            getTreeLoaderMgr().getLoader(url, true);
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
       // Registration is silently skipped when there is no memory usage monitor.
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
                // Security contexts are looked up under "SilverStream/" plus ctxPath, starting
                // from m_root.
                SecurityResource res = (SecurityResource)
                    HTTPResource.lookupResource(m_root, "SilverStream/"+ctxPath);
                return res.getContext();
            }
        catch(AmbryInternalException e)
            {
                // An internal lookup error comes back as a NamingException carrying its message.
                // The stack trace is printed only when client debug is above 0.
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
            // Every new connection gets the server port info again, so the cluster sees the same
            // ports after a reconnect.
            m_callback = AgClusterMgr.connect(this, getAgoCluster(), g_cacheMgrTryCount, g_cacheMgrSleepInterval);
            if (m_callback != null) {
                m_callback.setServerPortInfo(m_serverPortInfo);
            }
        }
        catch (AgoCacheMgrConnectException e) {
            log(e);
            notifyBusinessObjects(new AgoCacheMgrCommException(e));
            // A null callback makes notifyInvalidation a no-op and makes getSecurePorts return
            // null until a later reconnect succeeds.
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
            try {
                // UnmarshalException and ConnectException extend RemoteException, so they must be
                // caught before it. They cause a reconnect and a recursive retry. The retry ends
                // when reinitCluster leaves m_callback null. Any other RemoteException is logged
                // and reported to the business objects without a retry.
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
        // Listeners are told only when server agents run. The EJB session is removed in finally,
        // even if a listener throws.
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
        if (m_callback != null) {
            try {
                // This follows the same reconnect-and-retry rule as notifyInvalidation. Null means
                // there is no cluster connection, or some other remote failure happened.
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
}
