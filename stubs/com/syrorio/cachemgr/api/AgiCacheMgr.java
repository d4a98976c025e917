// Stand-in for the cache manager's remote interface (the cache manager is another program): cluster membership and cache invalidation.
package com.syrorio.cachemgr.api;

import com.syrorio.rt.util.AgoServerPortInfo;
import com.syrorio.srv.api.AgiCsiv2Info;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

public interface AgiCacheMgr extends Remote {
    /** Fails with AgoRemoteCatalogMismatchException when dbUUID is not the cluster's catalog. */
    void registerClient(String name, String key, String dbUUID, AgiClientCacheNotification client)
        throws RemoteException, AgoRemoteCatalogMismatchException;

    void unregisterClient(String name, String key) throws RemoteException;

    /** Passes an invalidation from server name to the cluster's other servers. */
    void notify(String name, String key, String url, Serializable param) throws RemoteException;

    void notify(String name, String key, String[] urls, Serializable param) throws RemoteException;

    /** The secure port of each cluster server (by name) for objects with this security info. */
    Map getSecurePorts(AgiCsiv2Info info) throws RemoteException;

    void setServerPortInfo(AgoServerPortInfo[] info) throws RemoteException;
}
