package com.syrorio.rt.ejb;

import com.syrorio.orb.util.AgoOrbSingleton;
import com.syrorio.rt.util.AgVersionNumber;
import com.syrorio.rt.util.AgiRemoteDispatcher;
import com.syrorio.rt.util.AgiRemoteServer;
import com.syrorio.rt.util.AgiRemoteServerSessionList;
import com.syrorio.rt.util.AgiRemoteSession;
import com.syrorio.rt.util.AgiUser;
import com.syrorio.rt.util.AgiUserLogin;
import com.syrorio.rt.util.AgoApiException;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgoUserLoginInfo;
import com.syrorio.rt.util.AgoVersionUnsupportedException;
import com.syrorio.rt.util.AgrServerSession;
import com.syrorio.rt.util.UtilStrings;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.security.Principal;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.rmi.PortableRemoteObject;

/**
 * RMI-backed server session holding the remote session, its heartbeat and a lazily built user
 * principal. A null m_session means not connected, and most calls reconnect through restart()
 * before using it.
 */
public class AgrServerSessionRMI extends AgrServerSession
{
    private AgiRemoteSession m_session = null;
    private AgHeartbeatRMI   m_heartbeat = null;
    private AgiUser          m_user = null;

    /**
     * JNDI environment for the InitialContext. Only the seven-argument initialize sets it;
     * otherwise it is null and the default environment is used.
     */
    private Hashtable        env = null;

    // Cached Class objects used when narrowing the remote references,
    // loaded lazily via 'Class.forName'
    static Class dispatcherClass, remoteServerClass;
    ;
    /*
     * Not a constructor: a method with the class's name that does nothing
     */
    public void AgrServerSessionRMI()
    {
    }

    /** This method connects to the server and gets the RMI remote session
     * object. It also creates a heartbeat object.
     */
    public void
    initialize(String hostName, int port, AgiUserLogin loginHandler, int rmiPort,
               AgiRemoteServerSessionList sessList, String hostID)
    throws AgoApiException, AgoVersionUnsupportedException
    {
        // The base class stores the connection parameters first, so restart() can later reconnect
        // with the same values.
        super.initialize(hostName, port, loginHandler, rmiPort, sessList, hostID);

        // These may not be the best names to use as defaults
        String dispatcherName = "sssw://" + hostName;

        if (port != -1)
            dispatcherName += (":" + Integer.toString(port));

        if (rmiPort != -1) // Specified the naming service port
        {
            dispatcherName  += "/RMI" +
                               ":" + rmiPort + "/SilverStream-DispatcherServer";
        }
        else
        {
            dispatcherName += "/RMI/SilverStream-DispatcherServer";
        }

        InitialContext     ctx = null;

        try
        {
            ctx = new InitialContext(env);
            Object obj = null;
            AgiRemoteDispatcher disp = null;
            String servHost = hostName;
            // Fallback target when no dispatcher is bound: the host and port passed in.
            if ( port != -1 )
                servHost += ( ":" + Integer.toString(port) );
            try
            {
                obj  = ctx.lookup(dispatcherName);
                // The Class object is looked up once and cached in a static field.
                disp = (AgiRemoteDispatcher)PortableRemoteObject.narrow(obj,
                                                                        (dispatcherClass == null) ? (dispatcherClass =
                                                                            classForName("com.syrorio.rt.util.AgiRemoteDispatcher")) : dispatcherClass);
                // The version is checked before the dispatcher picks a server, so an incompatible
                // dispatcher is never asked to choose.
                disp.versionCheck(AgVersionNumber.CUR_VALUE);
                servHost = disp.chooseServer();
                int idx = servHost.indexOf(":");
                if ( idx != -1 )
                {
                    rmiPort = Integer.valueOf ( servHost.substring(idx+1) ).intValue();
                    servHost = servHost.substring(0, idx);
                }
            }
            catch ( NameNotFoundException ex)
            {}   // It is OK if there was no dispatcher since in this case we are meant to connect directly to the server

            String serverName = "sssw://" + servHost;

            if (rmiPort != -1) // Specified the naming service port
            {
                serverName  += "/RMI" +
                               ":" + rmiPort + "/SilverStream-Server";
            }
            else
            {
                serverName += "/RMI/SilverStream-Server";
            }


            AgiRemoteServer serv = null;

            // Unlike the dispatcher, a missing server name is not tolerated. NameNotFoundException
            // is a NamingException and is reported as a naming error below.
            obj  = ctx.lookup(serverName);

            try
            {
                serv = (AgiRemoteServer)PortableRemoteObject.narrow(obj,
                                                                    (remoteServerClass == null) ? (remoteServerClass =
                                                                        classForName("com.syrorio.rt.util.AgiRemoteServer")) : remoteServerClass);
            }
            catch ( java.lang.ClassCastException ex)
            {
                throw new AgoUnrecoverableSystemException(ex, EjbRsrc.getIC(), EjbRsrc.ERR_CREATE_REMOTE_SESSION);
            }
            // check the versions are compatible
            serv.versionCheck(AgVersionNumber.CUR_VALUE);


            // Any realm map the server supplies is handed to the ORB before a session is
            // requested.
            Map realmMap = serv.getCsiv2RealmMap();
            if (null != realmMap)
            {
                AgoOrbSingleton.getOrbSingleton().setLocalToCsiv2RealmMap(realmMap);
            }


            // Get the first user we will try which will be the Anonymous user...
            // we should consider if this is the best thing to do OR whether a non RMI call
            // here will be needed?????
            Locale locale = Locale.getDefault();
            try
            {
                // The anonymous session is tried first. A login prompt follows only when the
                // server refuses with AgoSecurityException; without a login handler that exception
                // propagates unchanged.
                m_session = serv.getAnonymousSession(locale);
            }
            catch ( AgoSecurityException ex)
            {
                // Prompt for login

                if ( m_loginHandler == null)
                    throw ex;

                AgoUserLoginInfo loginInfo = m_loginHandler.prompt(null, UtilStrings.getString(67), null, false);
                if ( loginInfo == null)
                    throw ex;
                // m_session is assigned and the ORB is told of the login only if this call
                // succeeds.
                m_session = serv.getSession(loginInfo, locale); // will only work if it succeeds
                // notify the ORB that the user logged in
                AgoOrbSingleton.getOrbSingleton().userLoggedIn(loginInfo.username, loginInfo.password, false);
            }

            m_sessionID = m_session.getId();

            // The heartbeat is bound to the new session, and this object is registered in sessList
            // only after every step above has succeeded.
            m_heartbeat = new AgHeartbeatRMI(m_session);

            sessList.addServerSession ( hostID, this );
        }
        catch (NamingException ex)
        {
            throw new AgoUnrecoverableSystemException(ex, EjbRsrc.getIC(), EjbRsrc.ERR_NAMING_REMOTE_SESSION);
        }
        catch ( RemoteException rex)
        {
            throw new AgoUnrecoverableSystemException(rex, EjbRsrc.getIC(), EjbRsrc.ERR_REMOTE_SESSION);
        }
        catch ( com.syrorio.jbroker.api.security.SecurityException ex)
        {
            throw new AgoUnrecoverableSystemException(ex, EjbRsrc.getIC(), EjbRsrc.ERR_LOGIN_REMOTE);
        }
        finally
        {
            // The context is closed on every path. A failure to close is ignored so it cannot
            // replace the exception already in flight.
            if ( ctx != null )
            {
                try
                {
                    ctx.close();
                }
                catch (NamingException ex)
                {}
            }
        }
    }

    public void
    initialize(String hostName, int port, AgiUserLogin loginHandler, int rmiPort,
               AgiRemoteServerSessionList sessList, String hostID, Hashtable env)
    throws AgoApiException, AgoVersionUnsupportedException
    {
        // The environment is kept in the field so later restarts through the six-argument
        // initialize reuse it.
        this.env = env ;
        initialize (hostName, port, loginHandler, rmiPort, sessList, hostID) ;
    }

    /**
     * Prompts for login information through the m_loginHandler object and
     * logs the user in on the current session, restarting it if needed
     */
    public boolean loginUser() throws AgoUnrecoverableSystemException,
                                      AgoSecurityException
    {
        if (m_loginHandler == null)
         {
            throw new AgoSecurityException(null, EjbRsrc.getIC(), EjbRsrc.ERR_NO_LOGIN_HANDLER);
         }

        AgoUserLoginInfo loginInfo = m_loginHandler.prompt(null, UtilStrings.getString(67), null, false);

        // A null prompt result returns false before any session is restarted or logged in.
        if (loginInfo == null)
            return false;

        try
        {
            if (m_session == null)
            {
                // Force the sesson to be restarted
                restart();
            }
            // The ORB is notified only after the remote login succeeded.
            m_session.loginUser(loginInfo);
            // notify the ORB that the user logged in
            AgoOrbSingleton.getOrbSingleton().userLoggedIn(loginInfo.username, loginInfo.password, false);
            return true;
        }
        catch ( RemoteException rex)
        {
            throw new AgoUnrecoverableSystemException(rex, EjbRsrc.getIC(), EjbRsrc.ERR_LOGIN_REMOTE);
        }
        catch ( com.syrorio.jbroker.api.security.SecurityException ex)
        {
            throw new AgoUnrecoverableSystemException(ex, EjbRsrc.getIC(), EjbRsrc.ERR_LOGIN_REMOTE);
        }
    }

    public void
    close()
    {
        try
        {
            if (m_heartbeat != null)
                m_heartbeat.stop();
            if (m_session != null)
            {
                m_session.close();
                // notify the ORB that the user logged out
                AgoOrbSingleton.getOrbSingleton().userLoggedOut(false);
            }
        }
        // If the session has gone away, this method should succeed with no effect
        catch ( RemoteException ex)
        {
            ;
        }
        catch ( com.syrorio.jbroker.api.security.SecurityException ex)
        {
            ;
        }
        finally
        {
            // Fields are cleared and the base close runs even when the remote close fails. This
            // leaves the null-session state that restart() reconnects from.
            m_heartbeat = null;
            m_session   = null;
            m_user      = null;
            super.close();
        }
    }

    public void
    suspend()
    {
        // Only the heartbeat stops; the remote session is kept, so restart() resumes by restarting
        // the heartbeat.
        if (m_heartbeat != null)
            m_heartbeat.stop();
    }


    public void restart() throws AgoUnrecoverableSystemException
    {
        try
        {
            // A null session means a full reconnect with the stored parameters. Otherwise only the
            // heartbeat is restarted.
            if (m_session == null)
            {
                // Should we allow the session to restart??
                // The problem here is that without a valid session information cannot be
                // read from the server and hence this exception will be thrown
                initialize(m_hostName, m_serverPort, m_loginHandler, m_serverNamePort,
                           m_sessList, m_hostID);
            }
            else
            {
                m_heartbeat.start();
            }
        }
        catch ( AgoUnrecoverableSystemException ex)
        {
            // Rethrown as is so the generic handler below does not wrap it a second time.
            throw ex;
        }
        catch ( Exception ex)
        {
            throw new AgoUnrecoverableSystemException(ex, EjbRsrc.getIC(), EjbRsrc.ERR_RESTART_SESSION);
        }
    }


    public Serializable invokeBusinessObject(String classname)
    throws Exception
    {
        try
        {
            if (m_session == null)
            {
                // Should we allow the session to restart??
                restart();
            }
            return m_session.invokeBusinessObject(classname, null);
        }
        catch ( RemoteException ex)
        {
            throw new AgoUnrecoverableSystemException(ex, EjbRsrc.getIC(),
                                                      EjbRsrc.ERR_INVOKE_BUSOBJ, classname, null);
        }
    }

    public Serializable
    invokeBusinessObject(String classname, Serializable inputParam)
    throws Exception
    {
        try
        {
            if (m_session == null)
            {
                // Should we allow the session to restart??
                restart();
            }
            return m_session.invokeBusinessObject(classname, inputParam);
        }
        catch ( RemoteException ex)
        {
            throw new AgoUnrecoverableSystemException(ex, EjbRsrc.getIC(),
                                                      EjbRsrc.ERR_INVOKE_BUSOBJ, classname, null);
        }
    }

    public Serializable
    invokeBusinessObject(String classname, Serializable inputParam, boolean background)
    throws Exception
    {
        // Background invocation is rejected before any reconnect is attempted.
        if (background)
            throw new IllegalArgumentException
            ("Data source objects are not currently supported via RMI");
        try
        {
            if (m_session == null)
            {
                // Should we allow the session to restart??
                restart();
            }
            return m_session.invokeBusinessObject(classname, inputParam);
        }
        catch ( RemoteException ex)
        {
            throw new AgoUnrecoverableSystemException(ex, EjbRsrc.getIC(),
                                                      EjbRsrc.ERR_INVOKE_BUSOBJ, classname, null);
        }
    }

    public String
    getServerRemoteMethodProtocol() throws Exception
    {
        // No reconnect is attempted here, so an open session is required.
        return m_session.getServerRemoteMethodProtocol();
    }

    public int
    getServerNamingServicePort() throws Exception
    {
        // Should we force a restart??
        if (m_session == null)
            restart();
        return m_session.getServerNamingServicePort();
    }

    public String[]
    getRunPresentationInfo(String datasource, String presName, String uuid)
    throws Exception
    {
        throw new IllegalArgumentException("No support for running a presentation via RMI at present");
    }

    public Principal
    getRemoteUser() throws AgoUnrecoverableSystemException
    {
        // We may want to set the user to an anonymous user on exception
        if (m_session == null)
            restart();
        // One principal is built per object and then reused.
        if (m_user == null)
            m_user = new AgrUserRMI(m_session);
        return m_user;
    }

    public boolean
    isServerAlive(boolean forcepoll) throws AgoUnrecoverableSystemException
    {
        // forcepoll reconnects or restarts the heartbeat before its status is read.
        if (forcepoll == true)
            restart();
        return m_heartbeat.isServerAlive();
    }

    public String
    getServerUUID() throws Exception
    {
        return m_session.getUUID();
    }

    /**
     * Turns a missing class into NoClassDefFoundError, an unchecked Error, so the narrow calls
     * above need no checked-exception handling.
     */
    static Class classForName(String className)
    {
        Class c = null;
        try
        {
            c = Class.forName(className);
        }
        catch(ClassNotFoundException e)
        {
            // Convert to a more suitable Error type.
            throw new NoClassDefFoundError(e.getMessage());
        }
        return c;
    }


}
