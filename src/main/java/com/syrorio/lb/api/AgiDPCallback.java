package com.syrorio.lb.api;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The callback a load balancer manager exports for its dispatchers.
 */
public interface AgiDPCallback extends Remote
{
    /**
     * Registers the manager with the dispatcher "host:port" (port left out: the default naming
     * port): the dispatcher gets this callback and every server registered so far.
     */
    public void AgoDPRegister(String name) throws RemoteException;
}
