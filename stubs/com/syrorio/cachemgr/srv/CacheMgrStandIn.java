// Stand-in for the cache manager program: serves "SilverStream-CacheMgr" (AgiCacheMgr, AgiCacheMgrAdmin) in its own naming service for the servers of one cluster.
package com.syrorio.cachemgr.srv;

import com.syrorio.cachemgr.api.AgiCacheMgr;
import com.syrorio.cachemgr.api.AgiClientCacheNotification;
import com.syrorio.cachemgr.api.AgoRemoteCatalogMismatchException;
import com.syrorio.dispatcher.srv.DispatcherStandIn;
import com.syrorio.rt.util.AgoServerPortInfo;
import com.syrorio.srv.api.AgiCsiv2Info;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.omg.CORBA.ORB;

/**
 * java com.syrorio.cachemgr.srv.CacheMgrStandIn [-host host] [-port port] (default
 * 127.0.0.1:5432). The first server to register fixes the cluster's catalog (its database
 * UUID); the registered servers are pinged with the member list when it changes and every 10
 * seconds (a server that fails is dropped); an invalidation from one server goes to the others.
 * Each call prints one line starting with "cachemgr:".
 */
public class CacheMgrStandIn implements AgiCacheMgr, AgiCacheMgrAdmin
{
    private final Map m_clients = new LinkedHashMap();
    private String m_dbUUID = null;

    public static void main(String[] args) throws Exception
    {
        String host = "127.0.0.1";
        String port = "5432";
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("-host"))
                host = args[i + 1];
            else if (args[i].equals("-port"))
                port = args[i + 1];
        }
        final CacheMgrStandIn mgr = new CacheMgrStandIn();
        ORB orb = DispatcherStandIn.serve(host, port, "SilverStream-CacheMgr", mgr);
        Thread pinger = new Thread("cachemgr-ping") {
            public void run() {
                while (true) {
                    try { Thread.sleep(10000); } catch (InterruptedException e) { return; }
                    mgr.pingAll();
                }
            }
        };
        pinger.setDaemon(true);
        pinger.start();
        System.out.println("cachemgr: ready at " + host + ":" + port);
        orb.run();
    }

    public void registerClient(String name, String key, String dbUUID, AgiClientCacheNotification client)
        throws AgoRemoteCatalogMismatchException
    {
        synchronized (this) {
            if (m_dbUUID != null && !m_dbUUID.equals(dbUUID)) {
                System.out.println("cachemgr: refused " + name + " (catalog " + dbUUID + ")");
                throw new AgoRemoteCatalogMismatchException();
            }
            m_dbUUID = dbUUID;
            m_clients.put(name, client);
            System.out.println("cachemgr: registered " + name);
        }
        pingAll();
    }

    public void unregisterClient(String name, String key)
    {
        synchronized (this) {
            m_clients.remove(name);
            System.out.println("cachemgr: unregistered " + name);
        }
        pingAll();
    }

    public void notify(String name, String key, String url, Serializable param)
    {
        System.out.println("cachemgr: invalidate " + url + " from " + name);
        Map others = others(name);
        for (Iterator it = others.values().iterator(); it.hasNext();) {
            try {
                ((AgiClientCacheNotification) it.next()).invalidate(url, param);
            } catch (Exception e) {
                System.out.println("cachemgr: invalidate failed: " + e);
            }
        }
    }

    public void notify(String name, String key, String[] urls, Serializable param)
    {
        System.out.println("cachemgr: invalidate " + urls.length + " urls from " + name);
        Map others = others(name);
        for (Iterator it = others.values().iterator(); it.hasNext();) {
            try {
                ((AgiClientCacheNotification) it.next()).invalidate(urls, param);
            } catch (Exception e) {
                System.out.println("cachemgr: invalidate failed: " + e);
            }
        }
    }

    /** No server of this cluster has secure ports. */
    public Map getSecurePorts(AgiCsiv2Info info)
    {
        return new HashMap();
    }

    public void setServerPortInfo(AgoServerPortInfo[] info)
    {
        System.out.println("cachemgr: port info for " + (info == null ? 0 : info.length) + " servers");
    }

    public void shutdown(String name, String key) throws RemoteException
    {
        AgiClientCacheNotification client;
        synchronized (this) {
            client = (AgiClientCacheNotification) m_clients.remove(name);
        }
        System.out.println("cachemgr: shutdown " + name);
        if (client != null)
            client.shutdownClient();
        pingAll();
    }

    private synchronized Map others(String name)
    {
        Map m = new LinkedHashMap(m_clients);
        m.remove(name);
        return m;
    }

    /** Pings every server with the member list; drops (and pings again without) those that fail. */
    void pingAll()
    {
        boolean changed = true;
        while (changed) {
            changed = false;
            Map clients;
            synchronized (this) {
                clients = new LinkedHashMap(m_clients);
            }
            Vector names = new Vector(clients.keySet());
            for (Iterator it = clients.entrySet().iterator(); it.hasNext();) {
                Map.Entry e = (Map.Entry) it.next();
                try {
                    ((AgiClientCacheNotification) e.getValue()).ping(names);
                } catch (Exception x) {
                    synchronized (this) {
                        m_clients.remove(e.getKey(), e.getValue());
                    }
                    System.out.println("cachemgr: dropped " + e.getKey() + ": " + x);
                    changed = true;
                }
            }
        }
    }
}
