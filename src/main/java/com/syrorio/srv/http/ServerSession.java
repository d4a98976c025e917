/*
 * Represents a session used for server-internal work, exposed through AgiSession and
 * servlet-session-style methods. It holds the user, a generated ID, the server UUID, per-session
 * statistics, and a server facade, page manager and login context that are each built on first
 * use. Attributes live in a Hashtable created on first write. Storing a value fires valueBound on
 * HttpSessionBindingListener values after the store, and removing or replacing a value with a
 * different object fires valueUnbound. Several lifecycle methods return fixed answers: the session
 * is always logged in, always new, never idle, has no inactivity limit, and invalidate does
 * nothing.
 */
package com.syrorio.srv.http;

import com.syrorio.rt.util.AgVersionNumber;
import com.syrorio.rt.util.AgiRemoteServerSessionList;
import com.syrorio.rt.util.AgiStatistics;
import com.syrorio.rt.util.AgoApplicationException;
import com.syrorio.rt.util.AgoEmptyEnumeration;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgrRemoteServerSessionList;
import com.syrorio.rts.rtsutil.AgoStatistics;
import com.syrorio.shr.page.AgiPageManager;
import com.syrorio.srv.admin.AgoServer;
import com.syrorio.srv.api.AgiServer;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.api.AgoSessionStats;
import com.syrorio.srv.cl.AgoBaseClassLoader;
import com.syrorio.srv.page.AgpPageManager;
import com.syrorio.srv.security.AgLoginContext;
import com.syrorio.srv.security.AgUser;
import com.syrorio.srv.security.AnonUser;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is used for internal server operations in Silver Server
 * such as security checking, etc.  It is also returned by the
 * session abstraction cast to the AgiSession interface, so it must
 * support this interface.
 */
public class ServerSession implements AgiSession {

    private httpd m_server;
    private AgUser m_user;
    private AgLoginContext m_lc;
    private long m_creationTime;
    private String m_id;
    private String m_UUID;
    private AgiPageManager m_pagemanager;
    private AgiServer m_agiServer;
    /**
     * Counters for this session only; incStat also adds each increment to the session manager's
     * totals.
     */
    AgiStatistics m_stats;
    AgrRemoteServerSessionList m_remoteSessions;
    /**
     * At most one transaction may be active at a time; setTransaction enforces this.
     */
    private javax.transaction.Transaction m_transaction;
    /**
     * Null until the first setAttribute or putValue call; readers treat null as an empty map.
     */
    private Hashtable m_attributes;

    public ServerSession(httpd server, AgUser user) {
        m_server = server;
        m_user = user;
        m_creationTime = System.currentTimeMillis();
        m_id = AgSessionID.newSessionID(this);
        m_UUID = server.getServerUUID();
        m_stats = new AgoStatistics("Server Session", "Statistics for Server Session", AgoSessionStats.getDescriptor());
        m_remoteSessions = new AgrRemoteServerSessionList();
    }

    public java.security.Principal getPrincipal() {
        return m_user;
    }

    public com.syrorio.srv.api.AgiServer getAgiServer() {
        // Built on first call and cached, so every caller shares one facade tied to this session.
        if (null == m_agiServer)
            m_agiServer = new AgoServer(m_server, this);
        return m_agiServer;
    }

    public javax.security.auth.login.LoginContext getLoginContext() {
        // Stays null for an AnonUser, so callers can get null back. A creation failure is wrapped
        // in AgoApplicationException, and nothing is cached, so the next call tries again.
        if (null == m_lc) {
            /*
             * Not all user types support LoginContext, so check.
             */
            if (!(m_user instanceof AnonUser)) {
                try {
                    m_lc = new AgLoginContext(m_user.getName());
                } catch (Exception ex) {
                    throw new AgoApplicationException(ex, "Error creating base server login context");
                }
            }
        }
        return m_lc;
    }

    public boolean isUserLoggedIn() {
        return true;
    }

    public String getProtocolVersionNumber() {
        return AgVersionNumber.CUR_VALUE.toString();
    }

    public int getDialectcode() {
        return 0;
    }

    public java.util.Locale getLocale() {
        return java.util.Locale.getDefault();
    }

    public com.syrorio.shr.page.AgiPageManager getPageManager() {
        if (null == m_pagemanager)
            m_pagemanager = new AgpPageManager(this);
        return m_pagemanager;
    }

    public com.syrorio.shr.page.AgpPage getPageForSession(String serverRelativeUrl) throws com.syrorio.rt.util.AgoApiException {
        return getPageManager().getSessionManagedPage(serverRelativeUrl);
    }

    public void loginUser(String userName, String password) throws com.syrorio.rt.util.AgoUnrecoverableSystemException, com.syrorio.rt.util.AgoSecurityException {
        // Logging in through this session is always refused with resource message 47; the user is
        // fixed at construction.
        throw new AgoUnrecoverableSystemException(null, HttpdRsrc.getIC(), 47);
    }

    public com.syrorio.rt.util.AgiStatistics getSessionStatistics() {
        // Returns a clone rather than the live counter object.
        return (AgiStatistics) m_stats.clone();
    }

    public java.security.Principal setRunAsIdentity(java.security.Principal runAsIdentity) {
        // Run-as identities aren't supported: the argument is ignored, and both the setter and the
        // getter return null.
        return null;
    }

    public java.security.Principal getRunAsIdentity() {
        return null;
    }

    /**
     * Set the current transaction to <CODE>trans</CODE>
     *
     * @throws com.syrorio.rt.util.AgoUnrecoverableSystemException
     * when called to start a new transaction before an active one is complete.
     * The transaction must first be nulled out before a new one can be set.
     */
    public synchronized void setTransaction(javax.transaction.Transaction trans) throws com.syrorio.rt.util.AgoUnrecoverableSystemException {
        // Null can always be set, which clears the slot. A non-null transaction is accepted only
        // when the slot is empty. For example, setting T1 and then T2 throws message 50 with this
        // session's ID, but setting T1, then null, then T2 succeeds.
        if (null != trans) {
            if (null != m_transaction)
                throw new AgoUnrecoverableSystemException(null, HttpdRsrc.getIC(), 50, getID(), null);
        }
        m_transaction = trans;
    }

    public javax.transaction.Transaction getTransaction() {
        return m_transaction;
    }

    /**
     * @see AgiStatistics
     */
    public void incStat(int statIdx) {
        m_stats.inc(statIdx);
        /*
         * Also accumulate this statistic to server's total
         */
        m_server.getSessionManager().m_stats.inc(statIdx);
    }

    /**
     * Return the list of current remote sessions.
     */
    public AgiRemoteServerSessionList getRemoteSessionList() {
        return m_remoteSessions;
    }

    public String getId() {
        return m_id;
    }

    public String getUUID() {
        return m_UUID;
    }

    public javax.servlet.http.HttpSessionContext getSessionContext() {
        // A new context object is returned on each call.
        return new AgoHttpSessionContext();
    }

    public long getCreationTime() {
        return m_creationTime;
    }

    public long getLastAccessedTime() {
        // Always reports the current time, as if the session were accessed at this moment.
        return System.currentTimeMillis();
    }

    public void invalidate() {
    }

    public javax.servlet.ServletContext getServletContext() {
        return null;
    }

    public Object getAttribute(String name) {
        if (m_attributes == null) {
            return null;
        }
        return m_attributes.get(name);
    }

    public java.util.Enumeration getAttributeNames() {
        if (m_attributes == null) {
            return new AgoEmptyEnumeration();
        }
        return m_attributes.keys();
    }

    public void setAttribute(String name, Object attribute) {
        // Replacing a name with a different object first removes the old one, so the old value
        // gets valueUnbound before the new one is stored. Storing the same reference again skips
        // the unbind but still fires valueBound below.
        if (getAttribute(name) != attribute) {
            removeAttribute(name);
        }
        // Only the lazy creation and the put are locked; the earlier removal and the listener call
        // below run outside the lock.
        synchronized (this) {
            if (m_attributes == null) {
                m_attributes = new Hashtable();
            }
            m_attributes.put(name, attribute);
        }
        if (attribute instanceof javax.servlet.http.HttpSessionBindingListener) {
            javax.servlet.http.HttpSessionBindingListener listener = (javax.servlet.http.HttpSessionBindingListener) attribute;
            javax.servlet.http.HttpSessionBindingEvent ev = new javax.servlet.http.HttpSessionBindingEvent(this, name);
            listener.valueBound(ev);
        }
    }

    public void removeAttribute(String name) {
        if (m_attributes == null) {
            return;
        }
        // A missing name gives null from remove, so no listener is notified.
        Object attribute = m_attributes.remove(name);
        if (attribute instanceof javax.servlet.http.HttpSessionBindingListener) {
            javax.servlet.http.HttpSessionBindingListener listener = (javax.servlet.http.HttpSessionBindingListener) attribute;
            javax.servlet.http.HttpSessionBindingEvent ev = new javax.servlet.http.HttpSessionBindingEvent(this, name);
            listener.valueUnbound(ev);
        }
    }

    public void putValue(String name, Object value) {
        // Works the same as setAttribute, with removal going through removeValue.
        if (getAttribute(name) != value) {
            removeValue(name);
        }
        synchronized (this) {
            if (m_attributes == null) {
                m_attributes = new Hashtable();
            }
            m_attributes.put(name, value);
        }
        if (value instanceof javax.servlet.http.HttpSessionBindingListener) {
            javax.servlet.http.HttpSessionBindingListener listener = (javax.servlet.http.HttpSessionBindingListener) value;
            javax.servlet.http.HttpSessionBindingEvent ev = new javax.servlet.http.HttpSessionBindingEvent(this, name);
            listener.valueBound(ev);
        }
    }

    public Object getValue(String name) {
        if (m_attributes == null) {
            return null;
        }
        Object oldobj = m_attributes.get(name);
        // Unlike getAttribute, the stored object is passed through AgoBaseClassLoader.checkLoader.
        // If that returns a different object, it replaces the stored entry, so later reads see the
        // replacement. A missing name passes null to checkLoader.
        Object newobj = AgoBaseClassLoader.checkLoader(name, oldobj);
        if (newobj != oldobj) {
            m_attributes.put(name, newobj);
            return newobj;
        }
        return oldobj;
    }

    public void removeValue(String name) {
        if (m_attributes == null) {
            return;
        }
        Object value = m_attributes.remove(name);
        if (value instanceof javax.servlet.http.HttpSessionBindingListener) {
            javax.servlet.http.HttpSessionBindingListener listener = (javax.servlet.http.HttpSessionBindingListener) value;
            javax.servlet.http.HttpSessionBindingEvent ev = new javax.servlet.http.HttpSessionBindingEvent(this, name);
            listener.valueUnbound(ev);
        }
    }

    public String[] getValueNames() {
        if (m_attributes == null) {
            return new String[0];
        }
        Vector allNames = new Vector();
        // Copies the keys into an array in the Hashtable's enumeration order, which is not
        // insertion order.
        for (Enumeration names = m_attributes.keys(); names.hasMoreElements();) {
            String name = (String) names.nextElement();
            allNames.addElement(name);
        }
        String[] res = new String[allNames.size()];
        allNames.copyInto(res);
        return res;
    }

    public boolean isNew() {
        return true;
    }

    public int getMaxInactiveInterval() {
        // Always -1; setMaxInactiveInterval ignores its argument, so this value never changes.
        return -1;
    }

    public void setMaxInactiveInterval(int i) {
    }

    public String getID() {
        return getId();
    }

    public String getServerUUID() {
        return getUUID();
    }

    /*
     * Getters required by AgiSession
     */
    public String getUserName() {
        return getPrincipal().getName();
    }

    public String getState() {
        // Always reports "Busy", whatever the session is doing.
        return "Busy";
    }

    public String getHost() {
        // Falls back to "localhost" if looking up the local host name fails.
        try {
            return InetAddress.getLocalHost().getHostName();
        } catch (Exception ex) {
            return "localhost";
        }
    }

    /*
     * 0 means the session is never idle.
     */
    public int getIdleTime() {
        return 0;
    }

    /**
     * Get the unique name for this session.
     */
    public String getUniqueName() {
        // Builds "class: qualifiedName:id:creationTime:serverUniqueName". For example, a user
        // named user1 with id S1, created at time 1000, on a server named X gives
        // "com.syrorio.srv.http.ServerSession: user1:S1:1000:X". Calling getAgiServer here creates
        // the server facade if it doesn't exist yet.
        String un = this.getClass().getName() + ": ";
        un += this.m_user.getQualifiedNameString() + ":" + this.m_id + ":";
        un += new Long(this.m_creationTime).toString() + ":";
        un += this.getAgiServer().getUniqueName();

        return un;
    }
}
