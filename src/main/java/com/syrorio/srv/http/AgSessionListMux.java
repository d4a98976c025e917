/*
 * Routes the current worker thread's requests for remote-server sessions. A key that names this
 * server gets a fresh loopback session with no transport connection. Any other key is handed to
 * the remote session list of the thread's local session. The class also collects the remote
 * sessions of every session held by the server's session manager. The per-thread methods assert
 * that the current thread has a local session.
 */
package com.syrorio.srv.http;

import com.syrorio.orb.api.AgiOrbPlatform;
import com.syrorio.orb.api.AgiOrbQuery;
import com.syrorio.rt.util.AgiRemoteServerSessionList;
import com.syrorio.rt.util.AgrServerSession;
import com.syrorio.rt.util.Assert;
import com.syrorio.srv.ambry.AmbryThread;
import com.syrorio.srv.api.AgiSession;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Each server thread has a local user session object.
 * The user session may incorporate other server sessions
 * that live on possibly different servers.
 * These server sessions are dynamically added/removed to/from the
 * current thread's local session; requests for the local server itself
 * are answered with a loopback session.
 */


public class AgSessionListMux implements AgiRemoteServerSessionList {

    private httpd m_server;

    public AgSessionListMux(httpd server)
    {
        m_server = server;
    }

    /**
     * Loopback sessions are not stored, because getServerSession builds a new one for the local
     * server on every call. Every other session is added to the current thread's list.
     */
    public void addServerSession(String serverKey, AgrServerSession session) {
        if (!(session instanceof AgrServerSessionLoopback)) {
            AgiSession localSession = AmbryThread.getCurrentSession();
            Assert.isTrue(localSession != null, "The current server thread has no local session");
            AgiRemoteServerSessionList sessList = localSession.getRemoteSessionList();
            sessList.addServerSession(serverKey, session);
        }
    }

    /**
     * Returns null when the server has no session manager. Otherwise it walks every session id and
     * joins each session's remote sessions together, skipping ids whose session, list or
     * enumeration is null. The result enumerates a new vector, so later additions to the
     * per-session lists do not show up in it.
     */
    public Enumeration getRemoteServerSessions() {
        SilverSessionManager sesMgr = m_server.getSessionManager();
        if (sesMgr == null) return null;

        Enumeration ids = sesMgr.getIds();
        Vector remoteSessions = new Vector();

        while (ids.hasMoreElements()) {
            AgiSession session = (AgiSession)sesMgr.getSession((String)ids.nextElement());
            if (session == null) continue;

            AgiRemoteServerSessionList rsessionlist = session.getRemoteSessionList();
            if (rsessionlist == null) continue;

            Enumeration rsessions = rsessionlist.getRemoteServerSessions();
            if (rsessions == null) continue;

            while (rsessions.hasMoreElements()) {
                remoteSessions.addElement(rsessions.nextElement());
            }
        }

        return remoteSessions.elements();
    }

    public AgrServerSession getServerSession(String serverKey)
    {
        AgiSession localSession = AmbryThread.getCurrentSession();
        Assert.isTrue(localSession != null, "The current server thread has no local session");

        // Splits the key at the first colon into host and port. Without a colon the port defaults
        // to 80. A non-numeric port also leaves 80: myhost:abc gives host myhost and port 80.
        int idx = serverKey.indexOf(':');
        String host = serverKey;
        int port = 80;
        if (idx != -1) {
            try { port = Integer.parseInt(serverKey.substring(idx+1)); } catch (NumberFormatException e) {}
            host = serverKey.substring(0, idx);
        }

        AgrServerSession res = null;
        // For example, myhost:8080 counts as local when the server's host is myhost and its port
        // is 8080.
        if (isLocalServer(host, port)) {
            String protocolName = null;

            // The protocol name stays null when the server has no ORB platform or the platform has
            // no query.
            AgiOrbPlatform orbplatform = m_server.getOrbPlatform();
            if (null != orbplatform) {
                AgiOrbQuery orbQ = orbplatform.getOrbQuery();
                if (null != orbQ) {
                    protocolName = orbQ.getProtocolName();
                }
            }

            res = new AgrServerSessionLoopback(
                    localSession, host, port,
                    null, // do not establish a transport connection
                    m_server.getNameServicePort(),
                    protocolName, this, serverKey, m_server.getServerUUID()
                    );
        } else {
            AgiRemoteServerSessionList sessList = localSession.getRemoteSessionList();
            res = sessList.getServerSession(serverKey);
        }

        return res;
    }

    public void removeServerSession(String serverKey)
    {
        AgiSession localSession = AmbryThread.getCurrentSession();
        Assert.isTrue(localSession != null, "The current server thread has no local session");
        AgiRemoteServerSessionList sessList = localSession.getRemoteSessionList();
        // Nothing is removed when the local session has no remote list.
        if (sessList != null)
            sessList.removeServerSession(serverKey);
    }

    /**
     * A host matches only by exact string equality with the server's host or with the literal
     * localhost, so an IP address or a differently cased name counts as remote. A port of -1
     * matches whatever the server's port is.
     */
    private boolean isLocalServer(String host, int port)
    {
        return
                (host.equals(m_server.getHost()) || host.equals("localhost"))
                &&
                (port == m_server.getPort() || port == -1);
    }

}
