package com.syrorio.rt.util;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The cluster dispatcher's RMI object, bound as "SilverStream-DispatcherServer": picks the
 * server a client should use.
 */
public interface AgiRemoteDispatcher extends Remote
{
	/**
	 * Throws AgoVersionUnsupportedException when the dispatcher does not support the client's
	 * version.
	 */
	AgVersionNumber versionCheck(AgVersionNumber clientVersion)
		throws AgoVersionUnsupportedException, RemoteException;

	/**
	 * The chosen server as "host" or "host:port" (the port being its naming service port).
	 */
	String chooseServer() throws RemoteException;
}
