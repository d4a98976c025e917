package com.syrorio.lb.api;

import java.rmi.RemoteException;

/**
 * What a load balancer manager calls on a dispatcher it registered with: its callback, then the
 * servers that register, change (e.g. their weight) and unregister, as the ClusterServer
 * metadata text they gave the manager.
 */
public interface AgiDPNotification extends java.rmi.Remote
{
    /**
     * Comes before the registerClient calls that replay the servers already known, so the
     * dispatcher can call the manager back.
     */
    public void setLoadBalancer(AgiDPCallback lb) throws RemoteException;

    public void registerClient(String meta) throws RemoteException;

    public void notify(String meta) throws RemoteException;

    public void unregisterClient(String meta) throws RemoteException;
}
