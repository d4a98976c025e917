/*
 * Holds the server-side state of one client session: its login context and run-as identity, locale
 * and charset choices, servlet-style attributes, the HttpSession objects of each web app, the
 * associated client ids, a global transaction, a page manager, statistics and the links for an LRU
 * list. A SilverSessionManager owner builds it and can recycle it through reinit. reinit resets
 * the state, registers the id with AgSessionID and may log the session back in from a Subject
 * saved in the database. Logins pass through loginUser or setUserLoggedIn into setLoginContext.
 * setLoginContext keeps the server's login-context stack in step and, once a recoverable web app
 * has stored an HttpSession here, also keeps the saved Subject in step. terminateSession and
 * invalidate tear the state down in a fixed order. After invalidate, the HttpSession-style
 * accessors throw IllegalStateException.
 */
package com.syrorio.srv.http;

import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgVersionNumber;
import com.syrorio.rt.util.AgiRemoteServerSessionList;
import com.syrorio.rt.util.AgiStatistics;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoEmptyEnumeration;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgrRemoteServerSessionList;
import com.syrorio.rt.util.ReadWriteLock;
import com.syrorio.rts.rtsutil.AgoStatistics;
import com.syrorio.shr.http.HttpAcceptCharset;
import com.syrorio.shr.http.HttpAcceptLanguage;
import com.syrorio.shr.page.AgiPageManager;
import com.syrorio.shr.page.AgpPage;
import com.syrorio.shr.util.LRUAble;
import com.syrorio.srv.admin.AgoServer;
import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.api.AgiLoginContextStack;
import com.syrorio.srv.api.AgiServer;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.api.AgiWarServletContext;
import com.syrorio.srv.api.AgoSessionStats;
import com.syrorio.srv.api.AgoSessionsStats;
import com.syrorio.srv.busobj.AgiServerEventProducer;
import com.syrorio.srv.busobj.AgoHttpRequestEvent;
import com.syrorio.srv.busobj.AgoHttpSession;
import com.syrorio.srv.cl.AgoBaseClassLoader;
import com.syrorio.srv.dbutil.SessSubjectHelper;
import com.syrorio.srv.page.AgpPageManager;
import com.syrorio.srv.security.AgLoginContext;
import com.syrorio.srv.security.AgUser;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.security.auth.login.LoginContext;
import javax.security.auth.login.LoginException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionContext;
import javax.transaction.Transaction;

public class SilverSession implements LRUAble, AgiSession
{

	/**
	 * Lifecycle values for m_state. getState maps them to "Free", "Idle", "Busy" and "Dying" and
	 * any other value to "Unknown".
	 */
	static final int	STATE_FREE	= 0;
	static final int	STATE_IDLE	= 1;
	static final int	STATE_BUSY	= 2;
	static final int	STATE_DYING	= 3;
	/**
	 * Client id recorded by associateClient and disassociateClient when they are passed a null
	 * Client.
	 */
	protected static final String NULL_CLIENT_ID = "NULL";
	/**
	 * Set of client id strings: Integer.toString of Client.getIdentifier, or NULL_CLIENT_ID. It is
	 * created once in the constructor and only cleared by reinit, so it must exist before reinit
	 * first runs.
	 */
	private HashSet m_clientList;
	public static final int	SESSION_ID_LENGTH = 20;
	private int             m_state;
	/**
	 * Millisecond timestamp compared against System.currentTimeMillis by snapshot and getIdleTime;
	 * reinit sets it to 0.
	 */
	protected long          m_idleTime;
	private long            m_lastAccessedTime=0L;  
	private long            m_creationTime;
	private String          m_id;
	private String          m_UUID=null;
	private SilverSessionManager    m_owner;
	private AgUser          m_runAs=null;
	private AgLoginContext  m_lc=null;
	private boolean         m_invalid=false;
	protected boolean       m_isNew=true;
	private InetAddress     m_authHost=null;
	private String	    	m_authCookie=null;
	private AgVersionNumber m_protocolVersion=null;
	private Locale			m_locale=Locale.getDefault();
	/**
	 * Derived from m_locale through AGC.localeToCode whenever setDialect or setLocale changes the
	 * locale.
	 */
	private int				m_dialectcode=0;		// integer encoding of dialect
	private HttpAcceptCharset[] m_encodings=null;
	private Vector          m_notifications=null;
	int						m_busyCnt;
	boolean					m_haveLic;
	boolean					m_loggingOut=false;
	/**
	 * Maps a caller-supplied key to the HttpSession of one web app; it is read and written under
	 * m_httpSessionsLock. terminateHttpSessions sets both to null and reinit replaces both.
	 */
	private HashMap			m_httpSessions=null;
	private ReadWriteLock	m_httpSessionsLock=null;
	/**
	 * volatile so that the unsynchronized fast-path null checks in setAttribute and putValue see a
	 * table built by another thread. Each entry has a matching entry in m_loaders.
	 */
	private volatile Hashtable 		m_attributes=null;
	/**
	 * Parallel to m_attributes: it maps each attribute name to the thread context class loader
	 * that was current when the value was stored. valueUnbound callbacks run under that loader.
	 */
	private Hashtable 		m_loaders=null;
	private AgiPageManager 	m_pagemanager;
	private AgiServer		m_server=null;
	private Transaction		m_transaction=null;
	AgiStatistics			m_stats;
	AgrRemoteServerSessionList m_remoteSessions;
	/**
	 * In seconds, after normalizeInactiveInterval: -1, 0, or a value of 30 or more.
	 */
	protected int			m_maxInactiveInterval;
	private String			m_formLoginRequestedUrl=null;
    private String          m_authType=null;
	/**
	 * Becomes true the first time a recoverable web app's HttpSession is put here. From then on,
	 * login changes also insert, update or delete the Subject row keyed by m_id.
	 */
	private boolean         m_doSaveSubject=false;
	/**
	 * Neighbour links for the LRU list this session belongs to, read and written only through the
	 * final accessors below.
	 */
	LRUAble m_next=null;
	LRUAble m_prev=null;

	public final LRUAble getNext() {return m_next;}
	public final LRUAble getPrev() {return m_prev;}
	public final void setNext(LRUAble next) {m_next=next;}
	public final void setPrev(LRUAble prev) {m_prev=prev;}
	/**
	 * Picks the identity in priority order: the run-as user, then the single principal of the
	 * login context, then the server's anonymous user. A session that is not logged in still
	 * yields a principal.
	 */
	public java.security.Principal getPrincipal()
	{
		java.security.Principal prin;
		if (m_runAs != null)
		{
			prin = m_runAs;
		}
		else if (m_lc != null)
		{
			prin = m_lc.getSinglePrincipal();
		}
		else
		{
			prin = m_owner.getServer().getUserManager().getAnonymous();
		}
	
		return prin;
	}
	
	public LoginContext getLoginContext()
	{
		return m_lc;
	}

	public boolean isUserLoggedIn()
	{
		return m_lc != null;
	}

	/**
	 * Built lazily, bound to this session, and dropped by terminateSession so the next call builds
	 * a new one.
	 */
	public AgiServer getAgiServer()
	{
		if (m_server == null)
		{
			m_server = new AgoServer(m_owner.getServer(), this);
		}

		return m_server;
	}


	/**
	 * Rejects a second login while a context is held, instead of replacing it. Both kinds of login
	 * failure from the user manager, and a veto from setUserLoggedIn, come out as
	 * AgoSecurityException.
	 */
	public void loginUser(String userName, String password)
			throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		// refuse if a user is already logged in
		if (m_lc != null)
		{
			throw (new AgoUnrecoverableSystemException(null, HttpdRsrc.getIC(), 47));
		}
		try
		{
			AgLoginContext lc;
			lc = m_owner.getServer().getUserManager().getLoginContext(userName, password);
			setUserLoggedIn(lc);
		}
		catch (LoginException e)
		{
			throw (new AgoSecurityException(e, HttpdRsrc.getIC(), 42));
		} catch(AgLoginException e)
		{
			throw (new AgoSecurityException(e, HttpdRsrc.getIC(), 42));
		}
	}

	public void setUserLoggedIn(AgLoginContext lc) throws AgLoginException
	{
		setUserLoggedIn(lc, null);
	}

	/**
	 * Login listeners are consulted only when the server runs its agents and no user is logged in
	 * yet. If any listener refuses, the session keeps its previous context, the denied counters
	 * rise and AgLoginException is thrown.
	 */
	public void setUserLoggedIn(AgLoginContext lc, Request request )  throws AgLoginException
	{
		AgUser newUser = lc.getAgUser();
		httpd server = m_owner.getServer();
		boolean okay = true;

		if (server.runServerAgents() && m_lc == null)
		{
			AgiServer p = this.getAgiServer();
			HttpServletRequest req = null;

			// Listeners get a request event only when a Request was passed in. The overload
			// without a request gives them null.
			if (request != null)
			{
    			String db = AgWebbaseMgr.getWebbaseMgr().getWebmaster().getDBName();
	       		req = new AgoHttpRequestEvent(p.getServletInvoker(), db, request);
			}
			okay = p.fireUserLoginListeners(newUser, req);
		}

		if (okay)
		{
			setLoginContext(lc, true);

			m_stats.inc(AgoSessionStats.CLIENT_LOGIN);
			m_owner.m_stats.inc(AgoSessionsStats.CLIENT_LOGIN);
		}
		else
		{
			m_stats.inc(AgoSessionStats.CLIENT_LOGIN_DENIED);
			m_owner.m_stats.inc(AgoSessionsStats.CLIENT_LOGIN_DENIED);
			
			throw new AgLoginException();
		}
	}

	/**
	 * Releases the old context before installing the new one. It pops the old context only if it
	 * is the one on top of the server's stack, and deletes its saved Subject, ignoring any
	 * failure. The new context is pushed and saved only when isLoggingIn is true, so reinit and
	 * restoreSessionSubject install a context without pushing it.
	 */
	private void setLoginContext(AgLoginContext lc, boolean isLoggingIn)
	{
		httpd server = m_owner.getServer();
		AgiLoginContextStack ctxtStack = server.getLoginContextStack();

		if (m_lc != null)
		{
			LoginContext clc;
			clc = ctxtStack.getCurrentLoginContext();
			if (m_lc.equals(clc))
			{
				ctxtStack.popCurrentLoginContext();
			}
			if (m_doSaveSubject)
			{
				try
				{
					cleanupSessionSubject();	
				}
				catch (Exception ex)
				{
				}
			}
		}

		m_lc = lc;

		if (m_lc != null && isLoggingIn)
		{
			ctxtStack.pushCurrentLoginContext(m_lc);
			if (m_doSaveSubject)
			{
				try
				{
					saveSessionSubject();	
				}
				catch (java.sql.SQLException ex)
				{
					// Failures while saving the Subject are rethrown unchecked, so the login fails
					// after m_lc has already been replaced.
					throw new AgoApplicationException(ex, ex.getMessage());
				}
				catch (java.io.IOException ex)
				{
					throw new AgoApplicationException(ex, ex.getMessage());
				}
			}
		}
	}


	public String getAuthCookie()
	{
		return(m_authCookie);
	}

	public void setAuthCookie(String authCookie)
	{
		m_authCookie = authCookie;
	}

/**
 * Determine if this session is a form login session, or a basic authentication based session
 */
    public String getAuthType()
    {
        return(m_authType);
    }

    public void setAuthType(String authType)
    {
        m_authType = authType;
    }

	public void setAuthHost(InetAddress hostAddr)
	{
		m_authHost = hostAddr;
	}

	/**
	 * Chooses the highest-quality language other than "*", keeping the first one on ties. For
	 * example, fr;q=0.8, en;q=0.9, *;q=1.0 yields en. A null array, or one holding only "*",
	 * leaves the current locale and code unchanged.
	 */
	public void setDialect(HttpAcceptLanguage[] languages)
	{
		//*-* Set the user's content language based on what the user
		//*-* says they'd like versus what we have available.

		if(languages != null)
		{
			String bestLanguage = null;
			double bestQuality = 0;

			for(int i = 0; i < languages.length; i++)
			{
				String language = languages[i].getLanguage();
				double quality = languages[i].getQuality();

				if(!language.equals("*"))
				{
					//*-* On ties, take the first one found.

					if(bestLanguage == null || quality > bestQuality)
					{
						bestLanguage = language;
						bestQuality = quality;
					}
				}
			}

			if(bestLanguage != null)
			{
				m_locale = AGC.dialectToLocale(bestLanguage);
				m_dialectcode = AGC.localeToCode(m_locale);
			}
		}
	}

	
	// Sets the locale directly, without going through a dialect
	public void setLocale(java.util.Locale loc)
	{
		m_locale = loc;
		m_dialectcode = AGC.localeToCode(m_locale);
	}
	
	public void setEncoding(HttpAcceptCharset[] encodings)
	{
		//*-* Set the user's content encoding based on what the user
		//*-* says they will accept when sending us data.

		m_encodings = encodings;
	}

	/**
	 * Walks the client's Accept-Charset entries in order. An exact, case-insensitive match decides
	 * at once: it is acceptable unless its quality is 0. A "*" entry sets the fallback answer,
	 * which starts as true only for iso-8859-1. For example, with utf-8;q=0 and *;q=1, "utf-8"
	 * gives false and "koi8-r" gives true. With no header stored, every encoding is accepted.
	 */
	public boolean isAcceptableEncoding(String encoding)
	{
		if(m_encodings != null)
		{
			boolean default_return = encoding.equalsIgnoreCase("iso-8859-1"); //*-* Accept this one if "*". Initial default.

			for(int i = 0; i < m_encodings.length; i++)
			{
				String charset = m_encodings[i].getCharset();
				double quality = m_encodings[i].getQuality();

				if(charset.equalsIgnoreCase(encoding))
				{
					//*-* On specific requests for encoding, we check to see
					//*-* if quality is zero. Ignore default/ending action
					//*-* for "*".

					return quality != 0;
				}
				else if(charset.equals("*"))
				{
					//*-* Apply default response to the end state. HTTP
					//*-* doesn't tell us the case of "*".

					default_return = quality != 0;
				}
			}

			return default_return;
		}

		return true; //*-* No accepted encodings given; anything is OK
	}

	/**
	 * "unicode" resolves to utf-8 if the client accepts it, otherwise to iso-8859-1. Any other
	 * name comes back as given.
	 */
	public String getAcceptableEncodingFor(String encoding)
	{
		if(encoding.equalsIgnoreCase("unicode"))
		{
			if(isAcceptableEncoding("utf-8"))
				return "utf-8";
			else
				return "iso-8859-1";
		}
		else if(isAcceptableEncoding(encoding))
		{
			return encoding; //*-* If the current encoding is OK, use that.
		}
		
		return encoding;
	}

	public int getDialectcode()
	{
		return m_dialectcode;
	}

	public Locale getLocale()
	{
		return m_locale;
	}

	public String toString()
	{
		return m_id;
	}
/**
 * Logout currently logged in user
 */
	synchronized void logout()
	{
		internalLogout();

		m_loggingOut = true;
	
	}
	
	/**
	 * Does nothing unless a context is held. Logout listeners run only while server agents run. A
	 * LoginException from the context's own logout is ignored, so the session's context is still
	 * cleared, the auth cookie dropped and the logout counted.
	 */
	public synchronized void internalLogout()
	{
		if (m_lc != null)
		{
			httpd server = m_owner.getServer();

			// notify subscribers
			// only process the event if all servers procs are still running
			if (server.runServerAgents())
			{
				AgiServerEventProducer p = this.getAgiServer();
	            p.fireUserLogoutListeners(this);
			}
			try
			{
				m_lc.logout();
			}
			catch(LoginException e)
			{

			}
		
			setLoginContext(null, true);
			m_authCookie = null;
			
			m_stats.inc(AgoSessionStats.CLIENT_LOGOUT);
			m_owner.m_stats.inc(AgoSessionsStats.CLIENT_LOGOUT);

		}
	}
	
	
	boolean isLoggingOut()
	{
		return m_loggingOut;
	}
	
	
	/**
	 * reinit replaces m_httpSessions with an empty map. Saving the map first and putting it back
	 * keeps the web apps' HttpSession objects across the re-initialization.
	 */
	public void internalReinit(String id)
	{
		HashMap httpSessions = m_httpSessions;
		reinit(null, id);
		m_httpSessions = httpSessions;
	}

	/**
	 * Resets the session for a new or reused id. A null id, or the marker "<log-out>", gets a
	 * fresh id from AgSessionID. Any other id is registered as given, and a Subject saved under it
	 * is tried first; failures are only logged. The lc argument is applied only when nothing was
	 * restored.
	 */
	void reinit(AgLoginContext lc, String id)
	{
		m_state = STATE_FREE;
		m_idleTime = (long) 0;
		m_loggingOut = false;
		m_invalid = false;
		m_isNew = true;
		m_authCookie = null;
		m_authHost = null;
		m_runAs = null;
		m_notifications = null;
		m_busyCnt = 0;
		m_haveLic = false;
		m_attributes = null;
		m_pagemanager = null;
		// The server timeout is in milliseconds; see sessTimeoutToInactiveInterval for the
		// conversion to seconds.
		m_maxInactiveInterval = sessTimeoutToInactiveInterval(m_owner.getServer().getSessionTimeOut());
		m_creationTime = System.currentTimeMillis();
		m_remoteSessions = null;
		
		m_httpSessions = new HashMap();
		m_httpSessionsLock = new ReadWriteLock();
		m_doSaveSubject = false;

		boolean restoredLc = false;
		if (id != null && !id.equals("<log-out>"))
		{
			m_id = id;
			AgSessionID.putSession(id, this);
			try
			{
				restoredLc = restoreSessionSubject(); // try to restore LC from the saved subject
			}
			catch (Exception ex)
			{
				//
				// Hope for the best here
				//
				m_owner.getServer().errlog(ex.toString());
			}
		}
		else
		{
			m_id = AgSessionID.newSessionID(this);
		}	
		if (!restoredLc)
		{
			setLoginContext(lc, false);
		}

		// Statistics are created on first use and reset in place on reuse. SESS_CREATE is counted
		// on every reinit, including reuse.
		if (m_stats == null)
		{
    		m_stats = new AgoStatistics(m_id, "Statistics for session "+m_id, AgoSessionStats.getDescriptor());
        }
		else
		{
    		m_stats.resetAll(m_id, "Statistics for session "+m_id);
		}
		
		
		
		m_owner.m_stats.inc(AgoSessionsStats.SESS_CREATE);
		m_clientList.clear(); 
	}

	/**
	 * Callbacks are kept in registration order. A notification registered twice gets two entries,
	 * and terminateSession calls every one of them.
	 */
	public synchronized void registerClientNotification(ClientNotification notification, Object arg)
	{
		if (m_notifications == null) m_notifications = new Vector(5);

		ClientNotifyCallback callback = new ClientNotifyCallback(notification, arg);
		m_notifications.addElement(callback);
	}


	/**
	 * Removes only the first callback whose notification is the same object, compared by identity.
	 */
	public synchronized void unRegisterClientNotification(ClientNotification notification)
	{
		if (m_notifications == null)
			return;

		for (int i = 0; i < m_notifications.size(); i++)
		{
			ClientNotifyCallback callback = (ClientNotifyCallback) m_notifications.elementAt(i);
			if (callback.notification == notification)
			{
				m_notifications.removeElementAt(i);
				break;
			}
		}
	}

	/**
	 * Removes every attribute through intRemoveValue so listeners receive valueUnbound, then drops
	 * both tables. Once the tables are null, getAttribute returns null until a new value is set.
	 */
	private void removePersistentObjects()
	{
		String[] names = intGetValueNames();
		for (int i = 0; i < names.length; i++)
		{
		    intRemoveValue(names[i]);
		}
		m_attributes = null;
		m_loaders = null;
	}
	
	
	/**
	 * A miss for a recoverable web app tries to restore the HttpSession from storage and caches
	 * it. That put runs under the write lock.
	 */
	public HttpSession getHttpSession(AgiWarServletContext context, Object key) {
	    HttpSession retval;
	    boolean restored = false;
        try {
           	m_httpSessionsLock.lockForRead();
            retval = (HttpSession) m_httpSessions.get(key);
            if (retval == null)	{
        		if (context.isRecoverableApplication()) {
        			retval = context.tryRestoreSession(this);
        			restored = (retval != null);
        		}
        	}
        } finally {
            m_httpSessionsLock.unlockRead();
        }
        if (restored) {
            try {
                m_httpSessionsLock.lockForWrite();
                HttpSession existing = (HttpSession) m_httpSessions.get(key);
                if (existing != null)
                    retval = existing;
                else
                    m_httpSessions.put(key, retval);
            } finally {
                m_httpSessionsLock.unlockWrite();
            }
        }
		return retval;
	}
	
	
	/**
	 * The first HttpSession from a recoverable web app switches on Subject saving. The current
	 * login, if any, is inserted before m_doSaveSubject is set. Database errors come back
	 * unchecked, and the write lock is still released in the finally block.
	 */
	public void putHttpSession(AgiWarServletContext context, Object key, HttpSession session) {
	    try {
	        m_httpSessionsLock.lockForWrite();
			m_httpSessions.put(key, session);
			if (!m_doSaveSubject)
			{
				if (context.isRecoverableApplication())
				{
					if (m_lc != null)
					{
						saveSessionSubject();	
					}
					m_doSaveSubject = true;
				}
			}
		}
	    catch (java.sql.SQLException ex)
	    {
	        throw new AgoApplicationException(ex, ex.getMessage());
	    }
	    catch (java.io.IOException ex)
	    {
	        throw new AgoApplicationException(ex, ex.getMessage());
	    }
	    finally
	    {
	        m_httpSessionsLock.unlockWrite();
		}
	}
	
	
	// go through list of HttpSessions and invalidate them
	private void terminateHttpSessions()
	{
		if (m_httpSessions == null)
			return;
	
		java.util.Iterator sessItr = m_httpSessions.values().iterator();
		while (sessItr.hasNext())
		{
			AgoHttpSession hs = (AgoHttpSession) sessItr.next();
			
			AgiWarServletContext ctxt = (AgiWarServletContext) hs.getServletContext();
			if (ctxt.isRecoverableApplication())
			{
				try
				{
					ctxt.cleanupSavedSession(hs);
				}
				catch (Exception ex)
				{
					//
					// Hope for the best here
					//
					m_owner.getServer().errlog(ex.toString());
				}
			}

			
			if (hs!= null)
			{
				try
				{
					hs.invalidate();
				}
				catch (IllegalStateException ex)
				{
					// Nothing here; Session could have already expired
				}
			}
		}
		m_httpSessions = null;
		m_httpSessionsLock = null;
	}

	/**
	 * Full teardown, in this order: roll back any open transaction, log out, notify the registered
	 * callbacks, unbind attributes, end the HttpSessions, reset the page manager, count the
	 * destruction, close remote sessions and unregister the id from AgSessionID.
	 */
	void terminateSession()
	{
		if (m_transaction != null)
		{
			try
			{
				m_transaction.rollback();
			}
			catch (Exception ex)
			{
				//
				// Hope for the best here
				//
				m_owner.getServer().errlog("Exception aborting global transaction: " + ex);
			}
			m_transaction = null;
		}
		
		logout();

		if (m_notifications != null)
		{
			// Iterates over a copy of the callback list, so a callback that unregisters itself
			// does not disturb the loop.
			Object notes[] = new Object[m_notifications.size()];
			m_notifications.copyInto(notes);

	        for (int i = 0; i < notes.length; i++)
		    {
				ClientNotifyCallback callback = (ClientNotifyCallback) notes[i];
				callback.notification.connectionTerminationNotification(callback.arg);
			}
		}
		m_notifications = null;
		removePersistentObjects();
		terminateHttpSessions();
		if (m_pagemanager != null)
		{
			m_pagemanager.reset();
		}
		m_pagemanager = null;
		m_owner.m_stats.inc(AgoSessionsStats.SESS_DESTROY);
		if (m_remoteSessions != null)
		{
			m_remoteSessions.close();
			m_remoteSessions = null;
		}

		AgSessionID.removeSession(m_id);

		m_server = null;
		m_protocolVersion = null;
	}

	public void setProtocolVersion(AgVersionNumber protocolVersion)
	{
		m_protocolVersion = protocolVersion;
	}

	public AgVersionNumber getProtocolVersion()
	{
		return m_protocolVersion;
	}

	/**
	 * Falls back to the current protocol version when the client never supplied one.
	 */
	public String getProtocolVersionNumber()
	{
		if (m_protocolVersion != null)
			return m_protocolVersion.toString();
		else
			return AgVersionNumber.CUR_VALUE.toString();
	}

	/**
	 * Builds an admin view of the session. Idle seconds are filled in only while the state is IDLE
	 * and an idle start has been recorded; for example, 90500 ms gives 90. Otherwise the value is
	 * 0.
	 */
	public synchronized com.syrorio.rt.util.AgMetaData snapshot()
	{
		com.syrorio.rt.util.AgMetaData res = new com.syrorio.rt.util.AgMetaData();
		res.setType("Session");
		res.setProperty("Session", this.toString());
		res.setProperty("Name", this.getId());
		res.setProperty("UUID", this.getUUID());
		res.setProperty("User", this.getUserName());
		res.setProperty("State", this.getState());
		res.setProperty("Host", (m_authHost == null ? "(null)" : m_authHost.getHostAddress()));
		int idleSecs = 0;
		if (	m_state == STATE_IDLE
			&&	m_idleTime != 0L )
		{
			idleSecs = (int) ((System.currentTimeMillis() - m_idleTime) / 1000);
		}
		res.setValue("Idle", idleSecs);
		res.setValue("IsLoggedOn", (m_lc != null));
		if (m_protocolVersion != null)
		{
			res.setValue("VersionMajor", m_protocolVersion.getMajor());
			res.setValue("VersionMinor", m_protocolVersion.getMinor());
		}
		if (!m_clientList.isEmpty())
		{
			String[] clients = new String[m_clientList.size()];
			m_clientList.toArray(clients);
			res.setValue("ClientList", clients);
		}
		
		return res;
	}

	/**
	 ** Associate a client with this session
	 **/
    protected synchronized void associateClient(Client cli)
    {
		String clientId = (cli == null)
			? NULL_CLIENT_ID
			: Integer.toString(cli.getIdentifier());
		if (this.getDebugLevel() > 1)
		{
			this.debugout("associateClient: busyCnt=" + Integer.toString(m_busyCnt) + " clientId=<" + clientId + ">");
		}
		if (m_clientList.contains(clientId))
		{
			System.out.println("ERROR: SilverSession.associateClient: client "
				+ clientId + " is already associated with session "
				+ this.toString());
		}
		else
		{
			m_clientList.add(clientId);
		}
	}
	/**
	 ** Remove a client from this session
	 **/
    protected synchronized void disassociateClient(Client cli)
    {
		String clientId = (cli == null)
			? NULL_CLIENT_ID
			: Integer.toString(cli.getIdentifier());
		if (this.getDebugLevel() > 1)
		{
			this.debugout("disassociateClient: busyCnt=" + Integer.toString(m_busyCnt) + " clientId=<" + clientId + ">");
		}
		if (!m_clientList.contains(clientId))
		{
			System.out.println("ERROR: SilverSession.disassociateClient: client "
				+ clientId + " is not associated with session "
				+ this.toString());
		}
		else
		{
			m_clientList.remove(clientId);
		}
	}
	/**
	 ** Obtain the list of all client ids this session is associated with
	 **/
    protected synchronized String[] getClients()
	{
		String[] sa = new String[m_clientList.size()];
		m_clientList.toArray(sa);
		return sa;
	}

	/**
	 * A non-null transaction cannot replace another non-null one. Passing null always clears the
	 * field.
	 */
	public synchronized void setTransaction(Transaction trans)
	throws AgoUnrecoverableSystemException
	{
		if (trans != null && m_transaction != null)
		{
			throw new AgoUnrecoverableSystemException(null, HttpdRsrc.getIC(), 50, this.getID(), null);
		}
		
		m_transaction = trans;
		
	}

	public Transaction getTransaction()
	{
		return m_transaction;
	}


	public AgiStatistics getSessionStatistics()
	{
		return m_stats;
	}

	/**
	 * Hands out a copy, so callers can read the counters while the session keeps updating the
	 * original.
	 */
	public AgiStatistics getSessionCloneStatistics()
	{
		return (AgiStatistics) m_stats.clone();
	}

	/**
	 * The cast requires an AgUser or null. Anything else throws ClassCastException before the
	 * field changes. Returns the previous run-as identity.
	 */
	public java.security.Principal setRunAsIdentity(java.security.Principal runAsIdentity)
	{
		java.security.Principal old = m_runAs;
	
		m_runAs = (AgUser) runAsIdentity;
		
		return old;
	}


	public java.security.Principal getRunAsIdentity()
	{
		return m_runAs;
	}
	
	/**
	 * Counts the same index in both the session's statistics and the owner's aggregate statistics.
	 */
	public void incStat(int statIdx)
	{
		m_stats.inc(statIdx);
		m_owner.m_stats.inc(statIdx);
	}

	public AgiRemoteServerSessionList getRemoteSessionList()
	{
		if (m_remoteSessions == null)
		{
			m_remoteSessions = new com.syrorio.rt.util.AgrRemoteServerSessionList();
		}
		return m_remoteSessions;
	}
	
	/**
	 * @return Returns the formLoginRequestedUrl.
	 */
	public String getFormLoginRequestedURL()
	{
		return m_formLoginRequestedUrl;
	}
	/**
	 * @param url The formLoginRequestedUrl to set.
	 */
	public void setFormLoginRequestedURL(String url)
	{
		m_formLoginRequestedUrl = url;
	}

	//
	// Methods to implement the HttpSession interface
	//
	public long getCreationTime()
	{
		return this.m_creationTime;
	}

	public String  getId()
	{
		return this.m_id;
	}

	public String  getUUID()
	{
		return this.m_UUID;
	}

	void setLastAccessedTime(long accessTime)
	{
	    this.m_lastAccessedTime=accessTime;
	}

	public long getLastAccessedTime()
	{
		return this.m_lastAccessedTime;
	}

	public int getMaxInactiveInterval()
	{
		if (m_invalid)
		{
			throw new java.lang.IllegalStateException(HttpdRsrc.getIC().getString(147));
		}

	    return this.m_maxInactiveInterval;
	}

	/**
	 * AgoBaseClassLoader.checkLoader may hand back a different object for the stored value. When
	 * it does, the new object replaces the stored one and is recorded under the caller's context
	 * class loader.
	 */
	public Object getAttribute( String name )
	{
		if (m_invalid)
		{
			throw new java.lang.IllegalStateException(HttpdRsrc.getIC().getString(147));
		}

		if (m_attributes == null)
		{
			return null;
		}
		
		Object oldobj = m_attributes.get(name);		
		Object newobj = AgoBaseClassLoader.checkLoader(name, oldobj);
		if (newobj != oldobj)
		{
		    m_attributes.put(name, newobj);
		    m_loaders.put(name, Thread.currentThread().getContextClassLoader());
		    return newobj;
		}
		else
		{
		    return oldobj;
		}   
	}

	public java.util.Enumeration getAttributeNames()
	{
		if (m_invalid)
		{
			throw new java.lang.IllegalStateException(HttpdRsrc.getIC().getString(147));
		}

		if (m_attributes == null)
		{
			return new AgoEmptyEnumeration();
		}
	
		return m_attributes.keys();
	}

	public void  setAttribute( String name, Object attribute )
	{
		if (m_invalid)
		{
			throw new java.lang.IllegalStateException(HttpdRsrc.getIC().getString(147));
		}

		// Double-checked lazy creation. m_loaders is assigned before the volatile m_attributes, so
		// any thread that sees a non-null m_attributes also sees m_loaders.
		if (m_attributes == null)
		{
			synchronized (this)
			{
				if (m_attributes == null)
				{
					m_loaders = new Hashtable();
					m_attributes = new Hashtable();
				}
			}

		}
		
		// A null value removes both the entry and its recorded loader.
		if (attribute == null)
		{
		    m_attributes.remove(name);
		    m_loaders.remove(name);
		}
		else
		{
		// Hashtable.put returns the previous value and loader. When the previous value was a
		// different binding listener, its valueUnbound runs under the class loader that was
		// recorded with it, and the thread's own loader is restored in finally.
		Object old = m_attributes.put(name, attribute);
		    ClassLoader cl = (ClassLoader) m_loaders.put(name, Thread.currentThread().getContextClassLoader());
		    if (old != attribute && old instanceof HttpSessionBindingListener)
		    {
			HttpSessionBindingListener oldListener = (HttpSessionBindingListener) old;
			synchronized (this)
			{
			    ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
			    try
			    {
				Thread.currentThread().setContextClassLoader(cl);
				oldListener.valueUnbound(new HttpSessionBindingEvent(this, name));
			    }
			    finally
			    {
				Thread.currentThread().setContextClassLoader(savedLoader);
			    }
			}
		    }
		}
		
		// valueBound fires on each set, even when the same listener object is stored again under
		// the same name.
		if (attribute instanceof HttpSessionBindingListener)
		{
			HttpSessionBindingListener listener = (HttpSessionBindingListener) attribute;
			HttpSessionBindingEvent ev = new HttpSessionBindingEvent(this, name);
			listener.valueBound(ev);
		}
	}

	/**
	 * Unbinds under the loader recorded when the value was stored, swapping the thread context
	 * class loader and restoring it in finally.
	 */
	public void  removeAttribute(String name)
	{
		if (m_invalid)
		{
			throw new java.lang.IllegalStateException(HttpdRsrc.getIC().getString(147));
		}

		if (m_attributes == null)
		{
			return;
		}
		
		Object v = m_attributes.remove(name);
		ClassLoader cl = (ClassLoader) m_loaders.remove(name);

		if (v instanceof HttpSessionBindingListener)
		{
			HttpSessionBindingListener listener = (HttpSessionBindingListener) v;
			HttpSessionBindingEvent ev = new HttpSessionBindingEvent(this, name);

			synchronized (this)
			{
			    ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
			    try
			    {
				Thread.currentThread().setContextClassLoader(cl);
				listener.valueUnbound(ev);
			    }
			    finally
			    {
				Thread.currentThread().setContextClassLoader(savedLoader);
			    }
			}
		}
	}

	public Object getValue(String name)
	{
		if (m_invalid)
		{
			throw new java.lang.IllegalStateException(HttpdRsrc.getIC().getString(147));
		}
		
		if (m_attributes == null)
		{
			return null;
		}
		
		Object oldobj = m_attributes.get(name);		
		Object newobj = AgoBaseClassLoader.checkLoader(name, oldobj);
		if (newobj != oldobj)
		{
		    m_attributes.put(name, newobj);
		    m_loaders.put(name, Thread.currentThread().getContextClassLoader());
		    return newobj;
		}
		else
		{
		    return oldobj;
		}   
	}

	public String[] getValueNames()
	{
		if (m_invalid)
		{
			throw new java.lang.IllegalStateException(HttpdRsrc.getIC().getString(147));
		}

		return intGetValueNames();
	}
	
	/**
	 * Copies the keys into an array, so callers such as removePersistentObjects can remove entries
	 * while looping. Returns an empty array when no attributes exist.
	 */
	private String[] intGetValueNames()
	{
		if (m_attributes == null)
		{
			return new String[0];
		}
		
		Vector allNames = new Vector();
		Enumeration names;

		names = m_attributes.keys();
		while (names.hasMoreElements())
		{
			String name = (String) names.nextElement();
			allNames.addElement(name);
		}
		String[] res = new String[allNames.size()];
		allNames.copyInto(res);
		
		return res;
	}

	/**
	 * When a different value is already stored, it is removed first through removeAttribute, so
	 * its listener gets valueUnbound before the new value's valueBound.
	 */
	public void  putValue(String name, Object value)
	{
		if (m_invalid)
		{
			throw new java.lang.IllegalStateException(HttpdRsrc.getIC().getString(147));
		}
		
		if (m_attributes == null)
		{
			synchronized (this)
			{
				if (m_attributes == null)
				{
					m_loaders = new Hashtable();
					m_attributes = new Hashtable();
				}
			}
		}
		
		if (m_attributes.get(name) != value)
			removeAttribute(name);
		m_attributes.put(name, value);
		m_loaders.put(name, Thread.currentThread().getContextClassLoader());
		if (value instanceof HttpSessionBindingListener)
		{
			HttpSessionBindingListener listener = (HttpSessionBindingListener) value;
			HttpSessionBindingEvent ev = new HttpSessionBindingEvent(this, name);
			listener.valueBound(ev);
		}
	}

	public void  removeValue( String name)
	{
		if (m_invalid)
		{
			throw new java.lang.IllegalStateException(HttpdRsrc.getIC().getString(147));
		}

		intRemoveValue(name);
	}
	
	/**
	 * Same unbinding as removeAttribute, but without the validity check, so teardown can run on a
	 * session that is already invalid.
	 */
	private void intRemoveValue( String name)
	{
		if (m_attributes == null)
		{
			return;
		}
		
		Object v = m_attributes.remove(name);
		ClassLoader cl = (ClassLoader) m_loaders.remove(name);
		if ( v instanceof HttpSessionBindingListener ) {
			HttpSessionBindingListener listener = (HttpSessionBindingListener) v;
			HttpSessionBindingEvent ev = new HttpSessionBindingEvent(this, name);
			
			synchronized(this) {
			    ClassLoader savedLoader = Thread.currentThread().getContextClassLoader();
			    try {
				Thread.currentThread().setContextClassLoader(cl);
				listener.valueUnbound(ev);
			    } finally {
				Thread.currentThread().setContextClassLoader(savedLoader);
			    }
			}
		}
	}

	/**
	 * Lighter than terminateSession. It leaves the HttpSessions, notifications and id registration
	 * in place and marks the session invalid, so the HttpSession accessors then throw.
	 */
	public void  invalidate()
	{
		if (m_transaction != null)
		{
			try
			{
				m_transaction.rollback();
			}
			catch (Exception ex)
			{
				//
				// Hope for the best here
				//
				m_owner.getServer().errlog("Exception aborting global transaction: " + ex);
			}
			m_transaction = null;
		}
	
		logout();

		removePersistentObjects();
		if (m_pagemanager != null)
		{
			m_pagemanager.reset();
		}
		m_pagemanager = null;
		if (m_remoteSessions != null)
		{
			m_remoteSessions.close();
			m_remoteSessions = null;
		}
		m_invalid = true;
	}

	public boolean isValid()
	{
		return !m_invalid;
	}

	public boolean isNew()
	{
		if (m_invalid)
		{
			throw new java.lang.IllegalStateException(HttpdRsrc.getIC().getString(147));
		}

		return this.m_isNew;
	}

	/**
	 * The interval is normalized first. When a timed interval of 30 seconds or more is shorter
	 * than the owner's wait, the owner's wait becomes half of it. For example, 60 with a wait of
	 * 300000 ms sets the wait to 30000 ms. The long literals keep the multiplication from
	 * overflowing int.
	 */
	public void  setMaxInactiveInterval( int interval )
	{
		m_maxInactiveInterval = normalizeInactiveInterval(interval);
		
		if (     m_maxInactiveInterval != -1 
			  && m_maxInactiveInterval * 1000l < m_owner.m_wait
			  && m_maxInactiveInterval >= 30) 
	    {
	        m_owner.m_wait = m_maxInactiveInterval * 1000l / 2l;
	    }
	}
	
	public HttpSessionContext  getSessionContext()
	{
		return new AgoHttpSessionContext();
	}


//
// Methods to implement com.syrorio.srv.api.AgiSession interface
	public String getID()
	{
		return getId();
	}

	public String getServerUUID()
	{
		return getUUID();
	}

	/**
	 * Prefers the qualified name for server users. getPrincipal falls back to the anonymous user,
	 * so "(null)" appears only if that lookup gives null.
	 */
	public String getUserName()
	{
		java.security.Principal prin = getPrincipal();
		if (prin == null)
		{
			return "(null)";
		}
		else if (prin instanceof AgUser)
		{
			return ((AgUser) prin).getQualifiedNameString();
		}
		else
		{
			return prin.getName();
		}
	}

	public String getState()
	{
		return(
			  m_state == STATE_FREE
			? "Free"
			: m_state == STATE_IDLE
			? "Idle"
			: m_state == STATE_BUSY
			? "Busy"
			: m_state == STATE_DYING
			? "Dying"
			: "Unknown"
			);
	}

	public String getHost()
	{
		return(m_authHost == null ? null : m_authHost.getHostName());
	}

	/**
	 * Unlike snapshot, this does not check the state before measuring from m_idleTime.
	 */
	public int getIdleTime()
	{
		return (int) ((System.currentTimeMillis() - m_idleTime) / 1000);
	}

// Page manager related methods

	public AgiPageManager getPageManager()
	{
		if (m_pagemanager == null)
		{
			m_pagemanager = new AgpPageManager(this);
		}
	
		return m_pagemanager;
	}
	public AgpPage getPageForSession(String serverRelativeUrl)
	throws AgoApiException
	{
		return getPageManager().getSessionManagedPage(serverRelativeUrl);
	}

	/**
	* Method getUniqueName ( )
	*
	* Return a unique identifier for this connection. Format is:
	*     com.syrorio.srv.http.SilverSession: id:user:host:creationTime
	*/
	public String getUniqueName()
	{
		String un = this.getClass().getName() + ": ";
		un = un + (m_id != null ? m_id+":" : ":");
		un = un + (m_lc != null ? getUserName()+":" : ":");
	
		un = un + (m_authHost != null ? m_authHost.getHostName() + ":" : ":");
	
		un = un + new Long(m_creationTime).toString();

		return un;
	}

	//
	// Miscellaneous methods
	//

	private int sessTimeoutToInactiveInterval(int sessTimeout)
	{
		int interval = sessTimeout/1000;
	    return normalizeInactiveInterval(interval);
	}

	/**
	 * Any negative value becomes -1, values 0 to 29 become 0, and 30 or more pass through
	 * unchanged.
	 */
	private int normalizeInactiveInterval(int interval)
	{
		if(interval < 0)
		{
			return -1;
		}
		else
		{
			if(interval < 30)
			{
				interval = 0;
			}
			return interval;
		}
	}

	//
	// Constructor
	//
	SilverSession(SilverSessionManager owner, AgLoginContext lc, String id)
	{
		// m_owner and m_clientList must be set before reinit, because reinit reads the owner's
		// server and clears the client list.
		m_creationTime = System.currentTimeMillis();
		m_owner = owner;
		m_UUID = owner.getServer().getServerUUID();
		m_clientList = new HashSet();
		reinit(lc, id);
	}

	//
	// Methods to implement the HttpSession interface
	public ServletContext getServletContext()
	{
	    return null;	    
	}

	
	/**
	 * When saving is already on, it tries an update first and inserts only if the update reports
	 * false. When saving is still off, it goes straight to insert. The pooled connection is
	 * released in finally.
	 */
	private void saveSessionSubject()
		throws java.io.IOException, java.sql.SQLException
	{
		if (m_lc != null)
		{
			javax.security.auth.Subject subj = m_lc.getSubject();

			com.syrorio.srv.sql.AgConnection conn = null;
			try
			{
				conn = com.syrorio.srv.ambry.AgWebbaseMgr.getWebbaseMgr().getWebmaster().getConnection();
				if (!(m_doSaveSubject && SessSubjectHelper.updateObject(conn, m_id, subj)))
				{
					SessSubjectHelper.insertObject(conn, m_id, subj);
				}
			}
			finally
			{
				com.syrorio.srv.ambry.AgWebbaseMgr.getWebbaseMgr().getWebmaster().releaseConnection(conn);
			}
		}
	}
	
	/**
	 * The connection is released before the Subject is used. A stored row is turned into a
	 * logged-in context that is installed without being pushed on the stack. Returns false when no
	 * row exists for m_id.
	 */
	private boolean restoreSessionSubject()
		throws java.io.IOException, java.sql.SQLException, javax.security.auth.login.LoginException
	{
		SessSubjectHelper helper = null;
		com.syrorio.srv.sql.AgConnection conn = null;
		boolean res = false;
		try
		{
			conn = com.syrorio.srv.ambry.AgWebbaseMgr.getWebbaseMgr().getWebmaster().getConnection();
			helper = SessSubjectHelper.getSessSubjectHelper(conn, m_id);
		}
		finally
		{
			com.syrorio.srv.ambry.AgWebbaseMgr.getWebbaseMgr().getWebmaster().releaseConnection(conn);
		}
		if (helper != null)
		{
			javax.security.auth.Subject subj = helper.getSubject();
			AgLoginContext ctxt = new AgLoginContext("SSSW", subj);
			ctxt.login();
			setLoginContext(ctxt, false);
			res = true;
		}

		return res;
	}

	/**
	 * Deletes the saved Subject row for m_id, releasing the pooled connection even on failure.
	 */
	private void cleanupSessionSubject()
		throws java.io.IOException, java.sql.SQLException, javax.security.auth.login.LoginException
	{
		com.syrorio.srv.sql.AgConnection conn = null;
		try
		{
			conn = com.syrorio.srv.ambry.AgWebbaseMgr.getWebbaseMgr().getWebmaster().getConnection();
			SessSubjectHelper.deleteObject(conn, m_id);
		}
		finally
		{
			com.syrorio.srv.ambry.AgWebbaseMgr.getWebbaseMgr().getWebmaster().releaseConnection(conn);
		}
	}

	void debugout(String s)
	{
		System.out.println("[SESS-" + this.getId() + "] " + s);
	}

	/**
	 * The setState methods and the client association methods print trace lines only when this
	 * server level is above 1.
	 */
	int getDebugLevel()
	{
		return m_owner.getServer().getClientDebug();
	}
	
    protected void setStateFree()
    {
		if (this.getDebugLevel() > 1)
		{
			this.debugout("set session state: FREE");
		}
        m_state = STATE_FREE;
    }
    
    protected void setStateIdle()
    {
		if (this.getDebugLevel() > 1)
		{
			this.debugout("set session state: IDLE");
		}
        m_state = STATE_IDLE;
    }

    protected void setStateBusy()
    {
		if (this.getDebugLevel() > 1)
		{
			this.debugout("set session state: BUSY");
		}
        m_state = STATE_BUSY;
    }

    protected void setStateDying()
    {
		if (this.getDebugLevel() > 1)
		{
			this.debugout("set session state: DYING");
		}
        m_state = STATE_DYING;
    }

    protected boolean isStateFree()
    {
        return (m_state == STATE_FREE);
    }
    
    protected boolean isStateIdle()
    {
        return (m_state == STATE_IDLE);
    }

    protected boolean isStateBusy()
    {
        return (m_state == STATE_BUSY);
    }

    protected boolean isStateDying()
    {
        return (m_state == STATE_DYING);
    }
}
