package com.syrorio.srv.http;

import com.syrorio.rt.util.AgiTimerHandler;
import com.syrorio.service.api.AgiServiceSubject;
import com.syrorio.shr.http.HttpTokenList;
import com.syrorio.shr.util.PropertyMonitoring;
import com.syrorio.srv.ambry.AmbryDeadConnectionPinger;
import com.syrorio.srv.ambry.AmbryResult;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.api.AgiHttpd;
import com.syrorio.srv.api.AgiSilverServer;
import com.syrorio.srv.api.AgiThreadPool;
import com.syrorio.srv.busobj.MailPoller;
import com.syrorio.srv.compctx.AgInvocationCtxMgrFactory;
import com.syrorio.srv.daemon.DaemonProperties;
import com.syrorio.srv.fulltextsearch.FullTextIndexer;
import com.syrorio.srv.jms.AgJbrokerMQResourceAdapter;
import com.syrorio.srv.resources.AgContentCache;
import com.syrorio.srv.resources.AgTimestampResource;
import java.net.URL;

public class httpd implements AgiHttpd, Runnable, PropertyMonitoring, Cloneable, AgiTimerHandler, AgiSilverServer, AgiServiceSubject {

    private int m_propsVersion = 0;

    //Param names for this server
    public static String HTTPS_LISTEN_CERT_HOSTNAME_P = "com.syrorio.srv.https.cert.hostname";

	/**
	 * Static and shared by all instances, clones included. The resource string only supplies the
	 * starting value, and propertyChanged can replace it.
	 */
	private static String	     m_authHeaderRealm = HttpdRsrc.getIC().getString(141);
    private static boolean       m_bNTGroupUserQuickFilter = false;

    private String m_software = "SilverStream/3.0";
    private String m_silvermasterCatalog = "Silvermaster";

    /**
     * These may be null when propertyChanged runs. Every use there is guarded.
     */
    private ClientPool m_pool = null;
    private SilverSessionManager m_sessmgr = null;

    //Property Manager
    private DaemonProperties m_props = null;

    //General server properties
    private boolean m_tracep = false;
    private boolean m_keep = true;
    private int m_client_debug = 0;
    private boolean m_client_reqauth = false;
    private boolean m_ejb11SecCompatibleMode = false;
    private int m_client_CertReqLevel = 0;
    private int m_sessionSupport = 3;
    private String m_DefaultSecurityAuthority = null;
    private String m_DefaultSecurityRealm = null;
    private int m_loader_debug = 0;
    private int m_agent_debug = 0;
    private int m_mail_debug = 0;
    /**
     * Timeouts are in milliseconds: 1200000 / 60000 = 20 minutes and 300000 / 60000 = 5 minutes.
     */
    private int m_request_time_out = 1200000; //default 20 mins
    private int m_connection_time_out = 1200000; //default 20 mins
    private int m_session_time_out = 300000; //default 5 mins
    private int m_client_priority = Thread.NORM_PRIORITY;
    private int m_client_bufsize = 8192;
    private int m_resultBufferCount = 20;
    private String m_docurl = null;
    /**
     * These are the default allowed methods. A publicMethods change replaces the whole array, not
     * single entries.
     */
    private String m_publicMethods[] = {"GET", "HEAD", "PUT", "POST", "LINK", "UNLINK", "DELETE", "OPTIONS"};
    private HttpTokenList  m_publicHeader = null;
    private int m_popPollInterval=0;
    private boolean m_recordTimestamps = false;
    private int m_sql_debug = 0;
    private int m_jms_debug = 0;
    private int m_invctx_debug = 0;
    private int m_dbconn_debug = 0;
    private int m_resultMaxRows = -1;
    private int m_resultTimeout = 0; //default to 0 timeout
    private int m_jdbcConnPingInterval = 3600;

    //Properties for Server Content Cache
    private AgContentCache m_contentCache = null;
    private boolean m_contentCacheEnabled = true;
    /**
     * 128*1024 = 131072 bytes per entry in memory. The 4*1024*1024 = 4194304 byte total below
     * holds 32 entries of that size.
     */
    private int m_contentCacheMemoryMaxContentSize = 128*1024;                    // 128k
    private int m_contentCacheMemoryMaxSize = 4*1024*1024;                        // 4M
    private String m_contentCacheDiskDirectory = "ContentCache";
    private int m_contentCacheDiskMaxContentSize = 2097158;
    private int m_contentCacheDiskMaxSize = 20000000;                        // 20M

	// Disabled directory listings
	private boolean m_disableDirListing = false;		

    private AgiThreadPool m_servletBackgroundThreadPool;
    private int m_servletBackgroundThreadsMax = 10;

    private MailPoller m_mailPoller = new MailPoller(this);


    /*
        Called after a change to a property has been made
     */
    @Override
        public boolean propertyChanged(String name) {

        // Runs after any property changes. The version is bumped on every call, before any name is
        // matched, so refused changes, unknown names and failed docurl updates all count as a
        // change. Returns false only for settings that are fixed while the server runs, for a
        // docurl that will not parse, or when a handler it forwards to returns false.
        m_propsVersion++;

        //General server properties
        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.server")) ) {
            // Every read passes the current field as its fallback, so the old setting is what the
            // getter falls back to.
            m_software = m_props.getString(name, m_software);
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.trace")) ) {
            m_tracep = m_props.getBoolean(name, m_tracep);
            errlog(name + " changed to " + m_tracep);
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.keepAlive")) ) {
            m_keep = m_props.getBoolean(name, m_keep);
            errlog(name + " changed to " + m_keep);
            return true;
        }

        // From here on, a setting that is fixed once the server runs is refused. The attempt is
        // logged as failed, the field is left alone and false is returned. The same pattern
        // repeats for the ports, listen addresses, SSL and accelerator settings and the other
        // startup-only keys below.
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
            m_contentCacheEnabled = m_props.getBoolean(name, m_contentCacheEnabled);
            errlog(name + " changed to " + m_contentCacheEnabled);
            // The content cache branches call m_contentCache with no null check. The field starts
            // as null, so the cache must be assigned before any ContentCache property can change.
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

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.client.debug")) ) {
            m_client_debug = m_props.getInteger(name, m_client_debug);
            // The new level is stored and logged even when there is no pool to tell.
            if (m_pool != null) {
                m_pool.setDebug();
            }
            errlog(name + " changed to " + m_client_debug);
            if (m_sessmgr != null) {
                // The client debug level is also handed to the session manager. Its answer
                // replaces the true this branch would otherwise return.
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

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.session.timeout")) ) {
            m_session_time_out = m_props.getInteger(name, m_session_time_out);
            errlog(name + " changed to " + m_session_time_out);
            if (m_sessmgr != null) {
                // As with client.debug, the session manager's answer becomes the result when one
                // is present.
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

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.docurl")) ) {
            String propval = m_props.getString(name, m_docurl);
            try {
                // A relative value resolves against the server URL from getURL(), and an absolute
                // one replaces it. If either URL fails to parse, the method returns false with no
                // log entry and m_docurl keeps its old value.
                URL u = new URL(new URL(getURL()), propval);
                m_docurl = u.toExternalForm();
            }
            catch (Exception ex) {
                return false;
            }
            return true;
        }

        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.publicMethods")) ) {
            m_publicMethods = m_props.getStringArray(name, m_publicMethods);
            // The header built from the old method list is dropped together with it. Unlike most
            // branches, this one writes no log line.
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
            // The dead connection pinger is a shared singleton. The field only mirrors the
            // interval handed to it.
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
            // The buffer count is set through a static call on AmbryResult, so it applies
            // server-wide, not per instance. The SQL, JMS, invocation context and connection debug
            // levels, max rows and result timeout below are pushed the same way.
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
            // The poll is rescheduled only after the new interval has been stored.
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
            // With no value set this reads as an empty string, which is logged and passed on
            // unchanged.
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
            return FullTextIndexer.propertyChanged(name);
        }

		// m_authHeaderRealm is static, so a change here applies to every instance of this class,
		// clones included.
		if ( name.equals( m_props.getPropertyName(this, "com.syrorio.srv.http.authHeaderRealm") ) ) {
			m_authHeaderRealm = m_props.getString(name, m_authHeaderRealm);
			errlog(name + " changed to " + m_authHeaderRealm);
			return true;
		}

		// This one is static too, so one change affects every instance.
		if ( name.equals( m_props.getPropertyName(this, "com.syrorio.srv.NTGroupUserQuickFilter") ) ) {
			m_bNTGroupUserQuickFilter = m_props.getBoolean(name, m_bNTGroupUserQuickFilter);
			errlog(name + " changed to " + m_bNTGroupUserQuickFilter);
			return true;
		}

        // Abstract thread pool properties
        if ( name.equals(m_props.getPropertyName(this, "com.syrorio.srv.background_pool.threads_max")) ) {
            m_servletBackgroundThreadsMax = m_props.getInteger(name, m_servletBackgroundThreadsMax);
            // The same rule holds for the background pool: it must exist before this property
            // changes. The field is stored before the pool is resized.
            m_servletBackgroundThreadPool.setThreadCount(m_servletBackgroundThreadsMax);
            errlog(name + " changed to " + m_servletBackgroundThreadsMax);
            return true;
        }

        // Names no branch above matched go to the session manager, and its answer is returned.
        // With no session manager they are accepted with true and nothing is stored.
        if (m_sessmgr != null) {
            return m_sessmgr.propertyChanged(name);
        }

        return true;
    }
}
