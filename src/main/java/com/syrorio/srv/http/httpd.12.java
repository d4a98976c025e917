package com.syrorio.srv.http;

import com.syrorio.orb.api.AgiORBPlatformMgr;
import com.syrorio.orb.api.AgiOrbPlatform;
import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgTimerManager;
import com.syrorio.rt.util.AgiTimerHandler;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoServerPortInfo;
import com.syrorio.rt.util.Misc;
import com.syrorio.service.api.AgiServiceSubject;
import com.syrorio.shr.util.PropertyMonitoring;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryInternalException;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.ambry.PropertiesHelper;
import com.syrorio.srv.api.AgiCluster;
import com.syrorio.srv.api.AgiHttpd;
import com.syrorio.srv.api.AgiServer;
import com.syrorio.srv.api.AgiSilverServer;
import com.syrorio.srv.cluster.AgClusterMgr;
import com.syrorio.srv.cluster.AgoCacheMgrConnectException;
import com.syrorio.srv.cluster.AgoCluster;
import com.syrorio.srv.cluster.AgoClusterEnv;
import com.syrorio.srv.cluster.AgoServer;
import com.syrorio.srv.cluster.AgoSilverServerCallback;
import com.syrorio.srv.daemon.DaemonProperties;
import com.syrorio.srv.daemon.ServerHandlerInitException;
import com.syrorio.srv.dbutil.AgVerbosePrintWriter;
import com.syrorio.srv.dbutil.dbEnv;
import com.syrorio.srv.loadmgr.AgoLoadMgr;
import com.syrorio.srv.loadmgr.AgoLoadMgrGroup;
import com.syrorio.srv.resources.AgDirectoryResource;
import com.syrorio.srv.resources.HTTPResource;
import com.syrorio.srv.resources.Resource;
import com.syrorio.srv.security.UserHelper;
import com.syrorio.srv.sql.AgConnection;
import com.syrorio.srv.sql.AgConnectionFactory;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class httpd implements AgiHttpd, Runnable, PropertyMonitoring, Cloneable, AgiTimerHandler, AgiSilverServer, AgiServiceSubject 

{

	private static int g_startCacheMgrTryCount;

	private static int g_startCacheMgrSleepInterval;

	private static int g_cacheMgrTryCount;

	private static int g_cacheMgrSleepInterval;

	private static int g_loadBalancerTryCount;

	private static int g_loadBalancerTryInterval;

	private static int g_loadBalancerNotifyInterval;

	private static int g_loadBalancerSleepCount;

	private static int g_loadBalancerSleepInterval;

	private static AgiORBPlatformMgr g_orbmgr;

	private Vector m_serversActiveInCluster = new Vector();

	private String m_silvermasterCatalog = "Silvermaster";

	private boolean m_listen_HTTP_rt = true;

	private boolean m_listen_HTTP_des = true;

	private boolean m_listen_HTTP_admin = true;

	private boolean m_listen_HTTPS_RSA_rt = true;

	private boolean m_listen_HTTPS_RSA_des = true;

	private boolean m_listen_HTTPS_RSA_admin = true;

	private boolean m_listen_HTTPS_DSA_rt = true;

	private boolean m_listen_HTTPS_DSA_des = true;

	private boolean m_listen_HTTPS_DSA_admin = true;

	
	private DaemonProperties m_props = null;

	
	private int m_http_port_rt = 8001;

	private int m_http_port_des = 8001;

	private int m_http_port_admin = 8001;

	private int m_https_port_rsa_rt = 443;

	private int m_https_port_rsa_des = 443;

	private int m_https_port_rsa_admin = 443;

	private int m_https_port_dsa_rt = 443;

	private int m_https_port_dsa_des = 443;

	private int m_https_port_dsa_admin = 443;

	private HTTPResource m_root = null;

	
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

	private final static Integer g_ClusterConnectTimer = Misc.ONE;

	private final static Integer g_ClusterNotifyTimer = Misc.THREE;

	
	private String m_serverName = null;

	AgoSilverServerCallback m_callback;

	int m_clusterID = -1;

	private ServerSession m_defaultSession;

	private int m_srvNameServicePort = 54890;

	private AgiOrbPlatform m_orbPlatform;

	private AgVerbosePrintWriter m_vout;

	private String m_UUID;

	public AgoServerPortInfo[] constructServerPortInfo() {

		AmbryWebbase webmaster = (AmbryWebbase) AgWebbaseMgr.getWebbaseMgr()
				.getWebmaster();
		AgConnection dbConn = null;

		AgoCluster cluster = null;
		AgoServerPortInfo[] result = null;

		try {

			dbConn = (AgConnection) webmaster.getConnection();

			m_clusterEnv = AgoClusterEnv.lookup(dbConn);
			// No cluster environment means this server is not clustered, so there is no port info.
			if (m_clusterEnv == null)
				return null;

			String clusterName = m_clusterEnv.getCluster();
			cluster = (AgoCluster) AgoCluster.lookup(dbConn, clusterName);

			// The array is sized from getNumberOfServers, so getServers must yield no more entries
			// than that count.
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

				// Property names are formed from this server's monitoring prefix but read from
				// each other server's stored properties.
				int nsPort = props.getInteger(m_props.getPropertyName(
						(PropertyMonitoring) this,
						"com.syrorio.srv.nameServicePort"), 54890);
				// A stored -1 means unset and falls back to the default name-service port 54890.
				if (-1 == nsPort)
					nsPort = 54890;

				int minPort = props.getInteger(m_props.getPropertyName(
						(PropertyMonitoring) this,
						"com.syrorio.srv.port_iiop_ssl_min"), -1);
				int maxPort = props.getInteger(m_props.getPropertyName(
						(PropertyMonitoring) this,
						"com.syrorio.srv.port_iiop_ssl_max"), -1);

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

	private AgoServerPortInfo[] m_serverPortInfo;

	private Map m_serverNameServicePorts;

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

		// Name-service ports are indexed by server identifier only once the cache-manager
		// connection exists.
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
			AgClusterMgr.shutdown();
			m_callback = null;
		}

	}

	void initializeLoadMgr() throws ServerHandlerInitException {
		// Load balancing needs both this server's cluster record and a cache-manager connection.
		// Without either, nothing is set up.
		if (null == m_server || m_callback == null)
			return;

		g_loadBalancerTryCount = m_props.getInteger((PropertyMonitoring) this,
				"com.syrorio.loadbalancer.connect.tryCount", 30);
		// The configured intervals are in seconds and the timers take milliseconds, so the default
		// 10 becomes 10000.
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
				if (e.hasMoreElements()) {
					if (null != m_vout)
						m_vout.println(
								1,
								"++ initializing load manager");

					initializeClusterEventManager();

					// Only the first load manager in the group is used.
					AgoLoadMgr lmgr = (AgoLoadMgr) e.nextElement();

					// Counters must be filled before lbConnect, since its failure path decrements
					// them.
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

		// Each handle is cleared after recall so a stale timer is never recalled twice.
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

	/**
	 * Synchronized because timer callbacks and unregisterFromLoadMgr both replace m_LB and the
	 * timer handles.
	 */
	public synchronized void handleTimerEvent(Object data, long time) {

		try {
			// The notify timer is one-shot and is re-armed here only when the notify succeeds. A
			// failed notify, or any other timer such as a connect retry, leads to a full
			// reconnect.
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

			// Cancel any pending connect, sleep or notify timer first, so at most one timer for
			// this server is outstanding after this call.
			killTimers();

			// A port that is not listened on is passed as -1.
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

			// A successful connect refills both budgets, so a later notify failure starts a fresh
			// retry sequence.
			m_lbTryCount = g_loadBalancerTryCount;
			m_lbSleepCount = g_loadBalancerSleepCount;

			// Starts the notify chain. handleTimerEvent re-registers it after every successful
			// notify.
			m_lbNotifyTimer = m_clusterTimerMgr.registerTimer(
					g_loadBalancerNotifyInterval, this, g_ClusterNotifyTimer);

		} catch (Exception e) {
			m_LB = null;

			// Retry budget: each round allows g_loadBalancerTryCount attempts spaced
			// g_loadBalancerTryInterval apart, and g_loadBalancerSleepCount extra rounds follow.
			// With the defaults that is 30 × (10 + 1) = 330 attempts, 10 s apart, before giving
			// up.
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
		// Cluster membership is defined by holding a cache-manager callback.
		return (m_callback != null);
	}

	public int getClusterID() {
		if (isRunningInCluster())
			return m_clusterID;
		else
			return -1;
	}

	
	public boolean clusterMemberStarted(String srvName) {
		synchronized (m_serversActiveInCluster)
		 {
			// The check and the add happen under the same lock, so a server is recorded once. A
			// duplicate start returns false.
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
            AgiServer s = m_defaultSession.getAgiServer(); 
            return s.getClusterProducer();
        }

        public String getName() {
                if (null == m_serverName) {
                        // The port is omitted when it is -1 or 80. For example, host "Srv1" with
                        // admin port 8080 gives "srv1:8080". The result is cached after the first
                        // call.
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

                if (null != m_server)
                        return m_server;

                // m_clusterID of -1 means the cluster lookup has not run yet. The finally block
                // turns it into 0 when no cluster environment was found or the query failed, so
                // the database is queried at most once. Later calls without a cached m_server then
                // return null.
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

                // Fallback match: short host names are compared case-insensitively, and domains
                // are compared only when both sides have one. For example "srv1.a.b" matches a
                // record "SRV1" whose port equals one of the admin ports this server listens on.
                String host = getHost();
                String domain = null;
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

                // A matched record's name replaces any name getName cached earlier.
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
                // Invalidation is applied only while in a cluster.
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

                String[][] newResource =
                {
                   // ini property, default URL, resource class
                   { "com.syrorio.srv.ambry.Location.Invoker",  "SilverStream/Invoker",  "com.syrorio.srv.resources.AgInvokerResource" },
                   { "com.syrorio.srv.security.DirectoryListSecurity",  "SilverStream/DirectoryListSecurity",  "com.syrorio.srv.resources.AgDirectoryListResource" },
                };


                String resURL = null;

                // Each entry is an INI property, its default URL, and the resource class to create
                // when nothing exists at that URL.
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
 
                        if (res == null)
                        {
                            // Splits at the last '/'. For example "SilverStream/Invoker" gives
                            // parent "SilverStream" and identifier "Invoker".
                            int idx = resURL.lastIndexOf('/'); 
                            String parentDir = resURL.substring(0,idx);
                            String identifier = resURL.substring(idx+1);

                            AgDirectoryResource parent =  (AgDirectoryResource) HTTPResource.lookupResource(m_root,parentDir);
 
                            res = parent.createResource( identifier, newResource[i][2], null, null);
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
                dbEnv env = getDBEnvFromProps(m_silvermasterCatalog);

                AgConnection dbConn = null;

                try {
                      // Uses a dedicated connection to the Silvermaster catalog, outside the
                      // webbase pool, and closes it in finally. Errors on close are ignored.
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

}
