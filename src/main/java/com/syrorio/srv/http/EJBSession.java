package com.syrorio.srv.http;

import com.syrorio.rt.util.AgVersionNumber;
import com.syrorio.rt.util.AgiRemoteServerSessionList;
import com.syrorio.rt.util.AgiStatistics;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoEmptyEnumeration;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgrRemoteServerSessionList;
import com.syrorio.shr.page.AgiPageManager;
import com.syrorio.shr.page.AgpPage;
import com.syrorio.srv.admin.AgoServer;
import com.syrorio.srv.api.AgiServer;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.cl.AgoBaseClassLoader;
import com.syrorio.srv.security.AgLoginContext;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.security.AnonUser;

import java.net.InetAddress;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

import javax.security.auth.login.LoginContext;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;
import javax.servlet.http.HttpSessionContext;
import javax.transaction.Transaction;

/**
 * Session used for EJB calls: it has no page manager, statistics, servlet context or timeout, and
 * attributes are kept in a Hashtable created on first put.
 */
public class EJBSession implements AgiSession
{
  private httpd m_server;
  private AgUser m_user;
  private AgLoginContext m_lc;
  private long m_creationTime;
  private String m_id;
  private String m_UUID;
  private AgiServer m_agiServer;
  private Transaction m_transaction;
  private HttpSessionContext m_sessionContext;
  private Hashtable m_attributes;
  private boolean m_invalid = false;

  protected boolean m_isNew = true;

  // list of agi remote sessions created by this session
  AgrRemoteServerSessionList      m_remoteSessions;

  public EJBSession(httpd  server,
                    AgUser user)
  {
    m_server = server;
    m_user   = user;
    // Anonymous users get no login context, so getLoginContext returns null for them.
    if (!(m_user instanceof AnonUser))
    {
      try
      {
        m_lc = new AgLoginContext(m_user.getName());
      }
      catch (Exception ex)
      {
        // Any failure building the login context aborts construction, so a non-anonymous session
        // always has one.
        throw new AgoApplicationException(ex, "Error creating base server login context");
      }
    }
    m_creationTime = System.currentTimeMillis();
    // The id is issued after the user is set; removeEJBSession must be called with this id to drop
    // the registration.
    m_id = AgSessionID.newSessionID(this);
    m_UUID = server.getServerUUID();
    m_remoteSessions =
      new AgrRemoteServerSessionList();
  }

  public EJBSession(httpd  server,
                    AgLoginContext lc)
  {
    m_server = server;
    if (lc == null)
    {
      // With no login context, the identity is taken from the server's current session principal,
      // which must be an AgUser or the cast fails.
      m_user = (AgUser) server.getSession().getPrincipal();
    }
    else
    {
      m_user = lc.getAgUser();
    }
    if (!(m_user instanceof AnonUser))
    {
      // A supplied context is kept only for non-anonymous users; for anonymous users m_lc stays
      // null.
      m_lc = lc;
    }
    m_creationTime = System.currentTimeMillis();
    m_id = AgSessionID.newSessionID(this);
    m_UUID = server.getServerUUID();
    m_remoteSessions =
      new AgrRemoteServerSessionList();
  }

  public void removeEJBSession()
  {
    AgSessionID.removeSession(m_id);
  }

  /**
   * @return the java.security.Principal
   */
  public Principal getPrincipal()
  {
    return m_user;
  }

  /**
   * @return the current javax.security.auth.login.LoginContext
   */
  public LoginContext getLoginContext()
  {
    return m_lc;
  }

  public int getDialectcode()
  {
    return 0;
  }

  /**
   * The Locale to use
   * @return current default locale
   */
  public Locale getLocale()
  {
    return Locale.getDefault();
  }

  /**
   * Returns the AgiServer object, creating it on first use.
   * @return a wrapper for the server request
   */
  public AgiServer getAgiServer()
  {
    // Created lazily and then reused for the life of the session; not synchronized, so two first
    // callers may each build one.
    if(m_agiServer == null)
      m_agiServer = new AgoServer(m_server, this);
    return m_agiServer;
  }

  /**
   * EJB sessions have no page manager.
   * @return null
   */
  public AgiPageManager getPageManager()
  {
    return null;
  }

  /**
   * EJB sessions have no page manager, so this always throws.
   * @exception AgoApiException always
   */
  public AgpPage getPageForSession(String serverRelativeUrl) throws AgoApiException
  {
    throw new AgoApiException("No page manager for EJBSessions");
  }

  /**
   * Logging in another user is not supported on an EJB session; this always throws.
   * @param userName of the user you want to log in
   * @param password of the user you want to log in
   * @exception AgoUnrecoverableSystemException always
   * @exception AgoSecurityException
   */
  public void loginUser(String userName, String password) throws AgoUnrecoverableSystemException, AgoSecurityException
  {
    throw new AgoUnrecoverableSystemException
      (null, HttpdRsrc.getIC(),  47);
  }

  /**
   * Replaces the identity of this session and returns the previous one.
   */
  public Principal setRunAsIdentity(Principal runAsIdentity)
  {
    Principal old;

    old = m_user;
    // The cast means only AgUser identities can be set; any other Principal throws
    // ClassCastException.
    m_user = (AgUser) runAsIdentity;
    return old;
  }

  /**
   * Returns the identity this session currently runs as.
   */
  public Principal getRunAsIdentity()
  {
    return m_user;
  }

  /**
   * Statistics are not kept for EJB sessions.
   * @return null
   */
  public AgiStatistics getSessionStatistics()
  {
    return null;
  }

  /**
   * Statistics are not kept for EJB sessions; does nothing.
   * @param statIdx the ID of the statistic.
   */
  public void incStat(int statIdx)
  {
  }

  /**
   * Returns the list holding the remote sessions created by this session.
   */
  public AgiRemoteServerSessionList getRemoteSessionList()
  {
    return m_remoteSessions;
  }

  public long getCreationTime()
  {
    return m_creationTime;
  }

  public String getId()
  {
    return m_id;
  }

  public String getUUID()
  {
    return m_UUID;
  }

  public long getLastAccessedTime()
  {
    // No access tracking is kept, so the session always reports being accessed now.
    return System.currentTimeMillis();
  }

  public boolean isNew()
  {
    if (m_invalid)
    {
      throw new IllegalStateException(HttpdRsrc.getIC().getString(147));
    }
    return m_isNew;
  }

  public int getMaxInactiveInterval()
  {
    int ret;
    
    if (m_invalid)
    {
      throw new IllegalStateException(HttpdRsrc.getIC().getString(147));
    }
    
    // A negative interval means the session never times out; setMaxInactiveInterval ignores its
    // argument.
    ret = -1;
    
    return ret;
  }

  public void setMaxInactiveInterval(int interval)
  {
  }

  public Object getAttribute(String name)
  {
    return getValue(name);
  }

  public Enumeration getAttributeNames()
  {
    if (m_invalid)
    {
      throw new IllegalStateException(HttpdRsrc.getIC().getString(147));
    }
    if (m_attributes == null)
    {
      return new AgoEmptyEnumeration();
    }
    return m_attributes.keys();
  }

  public void setAttribute(String name, Object attribute)
  {
    putValue(name, attribute);
  }

  public void removeAttribute(String name)
  {
    removeValue(name);
  }

  public void invalidate()
  {
    // Attributes are left in place and no unbound events are sent; later attribute calls throw
    // IllegalStateException.
    m_invalid = true;
  }

  /**
   * @return Returns null
   */
  public ServletContext getServletContext()
  {
    return null;
  }

  /**
   * Returns the SessionContext.
   */
  public HttpSessionContext getSessionContext()
  {
    return m_sessionContext;
  }

  /**
   * Get the session attribute by name from the session hashtable.
   * 
   * @return        The attribute value.
   */
  public Object getValue(String name)
  {
    Object oldobj, newobj;
    if(m_invalid)
      throw new IllegalStateException(HttpdRsrc.getIC().getString(147));
    if(m_attributes == null)
      return null;
    oldobj = m_attributes.get(name);
    // The stored value may be replaced by one tied to a newer class loader; the replacement is
    // written back so later gets see it.
    newobj = AgoBaseClassLoader.checkLoader(name, oldobj);
    if(newobj != oldobj)
    {
        m_attributes.put(name, newobj);
        return newobj;
    }
    return oldobj;
  }

  /**
   * Returns an array with the names of all the objects bound to this
   * session.
   * 
   * @return array of all the object names.
   */
  public String[] getValueNames()
  {
    if(m_invalid)
      throw new IllegalStateException(HttpdRsrc.getIC().getString(147));
    if(m_attributes == null)
        return new String[0];
    // Find all the attribute names
    Vector allNames = new Vector();
    Enumeration names = m_attributes.keys();
    while(names.hasMoreElements())
    {
      String name = (String)names.nextElement();
      allNames.addElement(name);
    }
    String[] res = new String[allNames.size()];
    allNames.copyInto(res);
    return res;
  }

  public void putValue(String name, Object value)
  {
    if(m_invalid)
      throw new IllegalStateException(HttpdRsrc.getIC().getString(147));
    if(m_attributes == null)
      m_attributes = new Hashtable();
    // A replaced old value gets valueUnbound; the value is stored before valueBound fires.
    if(m_attributes.get(name) != value)
      removeValue(name);
    m_attributes.put(name, value);
    if(value instanceof HttpSessionBindingListener)
    {
      HttpSessionBindingListener listener = (HttpSessionBindingListener)value;
      HttpSessionBindingEvent ev = new HttpSessionBindingEvent(this, name);
      listener.valueBound(ev);
    }
  }

  public void removeValue(String name)
  {
    if(m_invalid)
      throw new IllegalStateException(HttpdRsrc.getIC().getString(147));
    if(m_attributes == null)
        return;
    // valueUnbound fires only if the name was present and the removed value is a listener.
    Object value = m_attributes.remove(name);
    if(value instanceof HttpSessionBindingListener)
    {
      HttpSessionBindingListener listener = (HttpSessionBindingListener)value;
      HttpSessionBindingEvent ev = new HttpSessionBindingEvent(this, name);
      listener.valueUnbound(ev);
    }
  }

  /**
   * Same as getId.
  */
  public String getID()
  {
    return getId();
  }

  /*
   * Same as getUUID.
   */
  public java.lang.String getServerUUID()
  {
    return getUUID();
  }

  /**
   * Same as "getPrincipal().getName()"
  */
  public String getUserName()
  {
    return getPrincipal().getName();
  }

  public String getState()
  {
    return "Busy";
  }

  /**
   * Just returns the local host name.
  */
  public String getHost()
  {
    try
    {
      return java.net.InetAddress.getLocalHost().getHostName();
    }
    catch (Exception ex)
    {
      return "localhost";
    }
  }

  public int getIdleTime()
  {
    return 0;
  }

  /**
   * Always returns "true".
  */
  public boolean isUserLoggedIn()
  {
    return true;
  }

  /**
   * Returns the current protocol version number.
   * @return String value of protocol version number.
   */
  public String getProtocolVersionNumber()
  {
    return AgVersionNumber.CUR_VALUE.toString();
  }

  /**
   * Builds a name from the class, session id, user, server and
   * creation time that identifies this session.
   */
  public String getUniqueName()
  {
    String un = this.getClass().getName()+": ";
    un += (m_id != null) ? m_id+":" : ":";
    un += (m_user != null) ? m_user.getQualifiedNameString()+":" : ":";
    // Calls getAgiServer, so this creates the AgiServer if it does not exist yet.
    un += this.getAgiServer().getUniqueName() + ":";
    un += new Long(m_creationTime).toString();
    return un;
  }

  /**
   * Sets the current session transaction.  Once a transaction is set,
   * another one can only be set after it has been reset to null.
   */
  public synchronized void setTransaction(Transaction trans) throws AgoUnrecoverableSystemException
  {  
    // Setting null always clears; a non-null transaction is refused while another is set, so
    // callers must reset to null between transactions.
    if (trans != null && m_transaction != null)
    {
      throw new AgoUnrecoverableSystemException(null, HttpdRsrc.getIC(), 50, getID(), null);
    }
    m_transaction = trans;
  }

  /**
   * Returns the current transaction for the session.
   */
  public Transaction getTransaction()
  {
	return m_transaction;
  }

}
