/*
 * Wraps one server-side SilverSession for a remote client, exposes it through CORBA and closes it
 * after a stretch without calls. A constructor builds either an anonymous session, refused when
 * the server requires client authentication, or a user session from a login context; init then
 * connects the session, records locale and protocol version, marks it busy and arms the inactivity
 * timer. export must follow construction: it creates the tie servant, activates it under an object
 * id in the server's session POA and returns the remote reference, and close later deactivates
 * that id. Most calls restart the timer through setTimeout; when it fires, handleTimerEvent runs
 * close.
 */
package com.syrorio.srv.http;

import com.syrorio.orb.api.AgiOrbPlatform;
import com.syrorio.orb.api.AgiOrbQuery;
import com.syrorio.rt.util.AgVersionNumber;
import com.syrorio.rt.util.AgiRemoteSession;
import com.syrorio.rt.util.AgiTimerHandler;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoEditBuffer;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoTransientSystemException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgoUserLoginInfo;
import com.syrorio.srv.api.AgiDatabase;
import com.syrorio.srv.api.AgiLoginContextStack;
import com.syrorio.srv.api.AgiServer;
import com.syrorio.srv.security.AgGroup;
import com.syrorio.srv.security.AgLoginContext;
import com.syrorio.srv.security.AgUser;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Locale;

import javax.rmi.CORBA.Tie;
import javax.security.auth.login.LoginException;

import org.omg.PortableServer.Servant;

/**
 * Remote session handed out by the RMI server; closed automatically after inactivity.
 */
public class AgoRMISession implements AgiRemoteSession,AgiTimerHandler
{
	private httpd m_server;
	private SilverSession m_session;
	private Object m_timer;
	private byte[] m_oid;
	
	/**
	 * Anonymous session
	 */
	public AgoRMISession(httpd server, AgVersionNumber verNo, Locale locale)
		throws AgoApiException, RemoteException {
		super();
		
		if (server.getClientReqAuth()) {
			// Anonymous sessions are refused whenever the server requires client authentication,
			// with a message localized for the caller.
			throw new AgoSecurityException(HttpdRsrc.getIC().getString(23, locale));
		}
		init(server, null, verNo, locale);
	}
	
	/**
	 * User session
	 */
	public AgoRMISession(httpd server, AgVersionNumber verNo, AgoUserLoginInfo loginInfo, Locale locale)
		throws AgoApiException, LoginException,RemoteException {
		// The login context is obtained before init; a LoginException from the user manager
		// propagates to the caller unchanged.
		init(server, server.getUserManager().getLoginContext(loginInfo.username,loginInfo.password), verNo, locale);
	}
	
	/**
	 * Internal initialization method.
	 */
	private void init(httpd server, AgLoginContext lc, AgVersionNumber verNo, Locale locale)
		throws AgoApiException, RemoteException {
		try
		{
			m_server = server;
			m_timer = null;
			// A null login context connects an anonymous session.
			m_session = m_server.getSessionManager().connectSession(lc);
			m_session.setLocale(locale);
			m_session.setProtocolVersion(verNo);
			if (lc!=null) {
				m_session.setUserLoggedIn(lc,null);
			}
			m_server.getSessionManager().markBusy(m_session,null);
			// The interval is in seconds; setTimeout converts it to milliseconds.
			setTimeout(m_session.getMaxInactiveInterval());
		}
		catch (SilverSessionException ex)
		{
			// Connection and login failures are both reported to the client as transient system
			// exceptions carrying the localized message.
			throw new AgoTransientSystemException(ex.getMessage(locale));
		}
		catch (AgLoginException ex)
		{
			throw new AgoTransientSystemException(ex.getLocalizedMessage());
		}
	}
	
	/**
	 * Export remote interface
	 */
	public AgiRemoteSession export() throws RemoteException
	{
		try
		{
			// The tie is created reflectively and pointed at this object, so remote calls on it
			// land here.
			Tie tie = (Tie) Class.forName("com.syrorio.srv.http.AgoRMISessionPOATie").newInstance();
			tie.setTarget((java.rmi.Remote)this);
			Servant sessServant = (Servant) tie;
			
			//
			// Build the object reference
			//
			
			org.omg.CORBA.Object obj =
				m_server.m_sessPOA.create_reference(
					sessServant._all_interfaces(null,null)[0]);
						
			//
			// Cast it to the remote interface
			//
			
			AgiRemoteSession sessRef = (AgiRemoteSession)javax.rmi.PortableRemoteObject.narrow(obj, AgiRemoteSession.class);
			
			//
			// Get the object id
			//
			
			m_oid =
				m_server.m_sessPOA.reference_to_id(
					(org.omg.CORBA.Object)sessRef);
			
			//
			// Make it known to the POA
			//
			
			m_server.m_sessPOA.activate_object_with_id(
				m_oid,
				sessServant);
		
			return sessRef;
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// Any failure, including a reflective or POA error, reaches the client as a
			// RemoteException with only the message.
			throw new java.rmi.RemoteException(ex.getMessage());
		}
	}
	
	public Locale getLocale() throws RemoteException
	{
		setTimeout(m_session.getMaxInactiveInterval());
		return m_session.getLocale();
	}
	
	public String getId() throws RemoteException
	{
		setTimeout(m_session.getMaxInactiveInterval());
		return m_session.getId();
	}
	
	public String getUUID() throws RemoteException
	{
		// Don't reset timer on UUID
		return m_session.getUUID();
	}
	
	public int getMaxInactiveInterval() 
	{
		// Reading the interval also restarts the timer with it.
		int sec = m_session.getMaxInactiveInterval();
		setTimeout(sec);
		return sec;
	}
	
	public void loginUser(AgoUserLoginInfo loginInfo)
        throws AgoUnrecoverableSystemException,
               AgoSecurityException
	{
		setTimeout(m_session.getMaxInactiveInterval());
		
		try {
			m_session.loginUser(loginInfo.username, loginInfo.password);
			AgiLoginContextStack ctxtStack = m_server.getLoginContextStack();
			ctxtStack.popCurrentLoginContext();
		}
		catch (AgoUnrecoverableSystemException se) 
		{
			throw new AgoUnrecoverableSystemException(se.getMessage());
		}
	}
	
	public String getUserName() throws RemoteException
	{
		// Unlike most methods here, this call does not restart the inactivity timer.
		return m_session.getPrincipal().getName();
	}
	
	public String getServerRemoteMethodProtocol() throws RemoteException
	{
		String protocolName = null;
		
		AgiOrbPlatform orbplatform = m_server.getOrbPlatform();
		if (null != orbplatform)
		{
			AgiOrbQuery orbQ = orbplatform.getOrbQuery();
			if (null != orbQ)
			{
				protocolName = orbQ.getProtocolName();
			}
		}
		
		// Stays null when the server has no ORB platform or the platform has no query object.
		return protocolName;
	}
	
	public int getServerNamingServicePort() throws RemoteException
	{
		// Passes 0 as the default port for the naming service property.
		return m_server.getProperties().getInteger(m_server, "com.syrorio.srv.nameServicePort", 0);
	}
	
	public String getGroupNames() throws RemoteException
	{
		AgUser user = (AgUser)m_session.getPrincipal();
		boolean bFirst = true;
		AgoEditBuffer bufGroups = new AgoEditBuffer();
		Enumeration eGroups = user.enumerateGroups();
		// A null enumeration or no groups gives an empty string; two groups A and B give "A,B".
		while (eGroups != null && eGroups.hasMoreElements())
		{
			if (!bFirst)
				bufGroups.append(',');
			bFirst = false;
			bufGroups.append(((AgGroup)eGroups.nextElement()).getQualifiedNameString());
		}
		return bufGroups.toString();
	}
	
	
	public void close()
	{
		try {
			// The object is deactivated first, then the timer cancelled, the session logged out
			// and marked idle; an exception at any step silently skips the remaining ones.
			m_server.m_sessPOA.deactivate_object(m_oid);
			setTimeout(0);
			m_session.logout();
			m_server.getSessionManager().markIdle(m_session,null);
			// After close, m_session is null, so later calls on this object that use it throw
			// NullPointerException.
			m_session = null;
		}
		catch (Exception ex) {
			// Ignore.
		}
	}
	
	/**
	 * Method involved in business object interaction
	 */
	public Serializable invokeBusinessObject(String agentSpec, Serializable param)
	throws Exception {
		AgiDatabase aDb = null;
		setTimeout(m_session.getMaxInactiveInterval());
		AgiServer serv = m_session.getAgiServer();

		Enumeration dbs = serv.getDatabases();
		// Only the first database is used; with no databases nextElement throws
		// NoSuchElementException.
		aDb = (AgiDatabase)dbs.nextElement();

		return aDb.invokeBusinessObject(agentSpec, param);
	}
	
	/**
	 * Time-out event handler
	 */
	public synchronized void handleTimerEvent(Object data, long time)
	{
		// Clearing m_timer first keeps setTimeout(0) inside close from recalling the timer that
		// has already fired.
		m_timer = null;
		close();
	}
	
	private synchronized void setTimeout(int sec)
	{
		// Any pending timer is recalled first, so at most one timer is registered per session; sec
		// 0 only cancels.
		if (m_timer != null)
		{
			m_server.getTimer().recallTimer(m_timer);
			m_timer = null;
		}
		if (sec != 0)
		{
			// For example 1800 seconds registers a timer of 1,800,000 ms with this object as
			// handler.
			m_timer = m_server.getTimer().registerTimer(sec*1000,this,null);
		}
	}
	
}
