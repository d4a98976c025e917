// Stand-in for the cache manager's administration interface (the cache manager is another program).
package com.syrorio.cachemgr.srv;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface AgiCacheMgrAdmin extends Remote {
    /** Takes server name out of the cluster. */
    void shutdown(String name, String key) throws RemoteException;
}
