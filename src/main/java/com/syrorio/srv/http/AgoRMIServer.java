/*
 * Implements the remote entry point that clients call to negotiate a protocol version and obtain
 * sessions. A client's version is checked against the supported set, and a rejection carries the
 * server's current version as the preferred one. Each session request builds and exports a new
 * session bound to the shared httpd server, the current version and the client's locale, plus
 * login info for authenticated sessions. After deactivate is called, session requests fail with a
 * transient error, while version checks and credential checks still work.
 */
package com.syrorio.srv.http;

import com.syrorio.rt.util.AgVersionNumber;
import com.syrorio.rt.util.AgiRemoteServer;
import com.syrorio.rt.util.AgiRemoteSession;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoTransientSystemException;
import com.syrorio.rt.util.AgoUserLoginInfo;
import com.syrorio.rt.util.AgoVersionUnsupportedException;
import com.syrorio.srv.cluster.AgClusterMgr;
import com.syrorio.srv.resources.AgVersionResource;

import java.rmi.RemoteException;
import java.util.Locale;
import java.util.Map;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;

/**
 * RMI server that hands out remote sessions to clients.
 */
public class AgoRMIServer implements AgiRemoteServer
{
	private httpd m_server;
	private String m_name;
	private AgVersionNumber m_verNo;
	/**
	 * Set once by deactivate and never cleared; only the two session methods consult it.
	 */
	private boolean m_inactive;
	
	public AgoRMIServer(httpd server, String servName) {
		super();
		m_inactive = false;
		m_server = server;
		m_name = servName;
		m_verNo = AgVersionNumber.CUR_VALUE;
	}

	public void deactivate() {
		m_inactive = true;
	}

	public AgVersionNumber versionCheck(AgVersionNumber clientVersion)
		throws AgoVersionUnsupportedException, RemoteException {

		if (!AgVersionResource.isSupportedVersionNumber(clientVersion)) {
			AgoVersionUnsupportedException ex;
			ex = new AgoVersionUnsupportedException("The server does not support protocol version "+ clientVersion);
			// The suggested retry version is always the one fixed at construction, not the
			// rejected client version.
			ex.setPreferredVersionNumber(m_verNo);
			throw ex;
		}
		// A supported version is echoed back, so the agreed protocol is the client's own.
		return clientVersion;
	}

	public AgiRemoteSession getAnonymousSession(Locale locale) throws AgoApiException, RemoteException {
		if (m_inactive) {
			throw new AgoTransientSystemException(HttpdRsrc.getIC().getString(139));
		}
		return (new AgoRMISession(m_server, m_verNo, locale)).export();
	}

	public AgiRemoteSession getSession(AgoUserLoginInfo loginInfo, Locale locale)
		throws AgoApiException, RemoteException {

		if (m_inactive) {
			throw new AgoTransientSystemException(HttpdRsrc.getIC().getString(139));
		}
		try {
			return (new AgoRMISession(m_server, m_verNo, loginInfo, locale)).export();
		}
		catch (LoginException ex) {
			// A login failure during session construction is rethrown as a security exception
			// carrying only its message.
			throw new AgoSecurityException(ex.getMessage());
		}

	}

	public boolean verifyClientCredentials(String name, String password, Locale locale)
        throws AgoApiException, RemoteException 
    {
    	boolean bOK = false;
    	LoginContext loginContext = null;
    	try {
    		loginContext = m_server.getUserManager().getLoginContext(name, password);
    		// Credentials count as valid as soon as a login context is obtained, and that context
    		// is then logged out so no login stays open.
    		bOK = true;
    			loginContext.logout();
    			loginContext = null;
    	}
    	catch (LoginException e) {
    		// ignore;
    	}
        return bOK;
	}

	public Map getCsiv2RealmMap() throws RemoteException
	{
		return m_server.getSecurityPolicyMgr().getLocalToCsiv2RealmMap();
	}

    public String getNamespaceURL() throws RemoteException
    {
        return AgClusterMgr.getClusterNamespaceURL();
    }	
}
