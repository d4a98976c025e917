package com.syrorio.lb.api;

import java.io.IOException;
import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * Administration of a load balancer manager: its property file and its shutdown.
 */
public interface AgiLBAdmin extends Remote
{
    /** Starts the property file of the manager listening on lport. */
    public void initPropFile(int lport) throws RemoteException, IOException;

    /** Adds a dispatcher, "host:port", to the property file. */
    public void addDispatcherToPropFile(String host) throws RemoteException, IOException;

    /**
     * Stops the manager itself, not just its administration side.
     */
    public void shutdown() throws RemoteException;
}
