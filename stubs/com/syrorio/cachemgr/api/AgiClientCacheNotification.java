// Stand-in for the cache manager's client callback interface: what the cache manager (another program) calls on a server of its cluster.
package com.syrorio.cachemgr.api;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;

public interface AgiClientCacheNotification extends Remote {
    void shutdownClient() throws RemoteException;

    void invalidate(String url, Serializable param) throws RemoteException;

    void invalidate(String[] urls, Serializable param) throws RemoteException;

    /** Gives the cluster's current servers; answers a fixed number. */
    int ping(Serializable servers) throws RemoteException;
}
