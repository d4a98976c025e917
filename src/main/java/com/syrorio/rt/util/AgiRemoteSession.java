package com.syrorio.rt.util;

import java.io.Serializable;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Locale;

/**
 * A user session on the server, reached through RMI.
 */
public interface AgiRemoteSession extends Remote
{
	String getId() throws RemoteException;

	String getUUID() throws RemoteException;

	Locale getLocale() throws RemoteException;

	/**
	 * Seconds of inactivity after which the server closes the session (0: never).
	 */
	int getMaxInactiveInterval() throws RemoteException;

	void loginUser(AgoUserLoginInfo loginInfo)
		throws AgoUnrecoverableSystemException, AgoSecurityException, RemoteException;

	String getUserName() throws RemoteException;

	/**
	 * The qualified names of the user's groups, separated by commas.
	 */
	String getGroupNames() throws RemoteException;

	String getServerRemoteMethodProtocol() throws RemoteException;

	int getServerNamingServicePort() throws RemoteException;

	/**
	 * Invokes the named business object in the server's first database.
	 */
	Serializable invokeBusinessObject(String agentSpec, Serializable param) throws Exception, RemoteException;

	void close() throws RemoteException;
}
