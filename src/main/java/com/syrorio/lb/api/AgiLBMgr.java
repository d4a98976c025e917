package com.syrorio.lb.api;

import java.rmi.RemoteException;

/**
 * The load balancer manager, bound as "SilverStream-LoadBalancer". Servers register, report and
 * unregister with their cluster metadata (a ClusterServer entry with name, weight and ports,
 * streamed to text).
 */
public interface AgiLBMgr extends AgiLBAdmin
{
    /**
     * The metadata text must carry a Name; the manager keys the server by it in lower case.
     */
    public void registerClient(String meta) throws RemoteException;

    /** The server's changed metadata, e.g. its weight. */
    public void notify(String meta) throws RemoteException;

    public void unregisterClient(String meta) throws RemoteException;
}
