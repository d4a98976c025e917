package com.syrorio.rt.util;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Map;

/**
 * The server's RMI object, bound as "SilverStream-Server": hands out remote sessions.
 */
public interface AgiRemoteServer extends Remote
{
	/**
	 * Checks that the server speaks the client's protocol version; returns the version used.
	 */
	AgVersionNumber versionCheck(AgVersionNumber clientVersion)
		throws AgoVersionUnsupportedException, RemoteException;

	AgiRemoteSession getAnonymousSession(Locale locale) throws AgoApiException, RemoteException;

	AgiRemoteSession getSession(AgoUserLoginInfo loginInfo, Locale locale)
		throws AgoApiException, RemoteException;

	boolean verifyClientCredentials(String name, String password, Locale locale)
		throws AgoApiException, RemoteException;

	/**
	 * The local to CSIv2 realm map of the server's security policy, or null.
	 */
	Map getCsiv2RealmMap() throws RemoteException;

	/**
	 * The URL of the naming space of the server (or its cluster).
	 */
	String getNamespaceURL() throws RemoteException;
}
