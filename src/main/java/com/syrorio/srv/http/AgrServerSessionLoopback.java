package com.syrorio.srv.http;

import com.syrorio.rt.util.AgiRemoteServerSessionList;
import com.syrorio.rt.util.AgiUserLogin;
import com.syrorio.rt.util.AgoSecurityException;
import com.syrorio.rt.util.AgoUnrecoverableSystemException;
import com.syrorio.rt.util.AgoUserLoginInfo;
import com.syrorio.rt.util.AgrServerSession;
import com.syrorio.rt.util.UtilStrings;
import com.syrorio.srv.api.AgiDatabase;
import com.syrorio.srv.api.AgiServer;
import com.syrorio.srv.api.AgiSession;

import java.io.Serializable;
import java.security.Principal;
import java.util.Enumeration;

/**
 * A subclass of AgrServerSession for running locally on the server
 */
public class AgrServerSessionLoopback extends AgrServerSession {

    private AgiSession m_session;
    private int m_srvNameServicePort;
    private String m_protocolName;
    private String m_UUID;

    /**
     * Any failure, including from initialize or getId, is rethrown as IllegalStateException. So
     * the constructor either completes or throws unchecked.
     */
    public AgrServerSessionLoopback(AgiSession localSession,
                                    String hostName,
                                    int port,
                                    AgiUserLogin loginHandler, //how to prompt for user name, password
                                    int srvNameServicePort,
                                    String protocolName,
                                    AgiRemoteServerSessionList sessList, String hostID, String UUID)
    {
        try {
            // m_session must be set before getId is called below.
            m_session = localSession;

            m_protocolName = protocolName;
            m_srvNameServicePort = srvNameServicePort;
            m_UUID = UUID;
            initialize(hostName, port, loginHandler, -1,
                    sessList, hostID);
            m_sessionID = m_session.getId();


        } catch (Exception ex) {
            throw new IllegalStateException(ex);
        }
    }


    /**
     * Returns false when the user dismisses the prompt. Without a login handler it throws
     * AgoSecurityException instead of prompting. The credentials are passed straight to the local
     * session.
     */
    public boolean loginUser()
        throws AgoUnrecoverableSystemException ,
            AgoSecurityException
    {
        if (m_loginHandler == null) {
            throw new AgoSecurityException(null, HttpdRsrc.getIC(), 42);
        }
        AgoUserLoginInfo loginInfo = m_loginHandler.prompt(null, UtilStrings.getString(67),
            null, false);
        // User aborted the login prompt
        if (loginInfo == null)
            return false;

        // Now login the user onto the local session
        m_session.loginUser(loginInfo.username, loginInfo.password);
        return true;
    }


    /**
     * Nothing to suspend or restart for a session that runs locally on the server.
     */
    public void suspend() {}
    public void restart() throws AgoUnrecoverableSystemException {}

    /**
     * Invokes the named business object in the first database of the server
     * @param businessObjectDefinition The definition (name) of the business object to be invoked.
     * @return The result from invoking this object.
     */
    public Serializable invokeBusinessObject(String businessObjectDefinition)
        throws Exception
    {
        AgiServer serv = m_session.getAgiServer();
        AgiDatabase aDb = null;
        // Get the first database
        Enumeration dbs = serv.getDatabases();
        aDb = (AgiDatabase) dbs.nextElement();
        return aDb.invokeBusinessObject(businessObjectDefinition);
    }



    /**
     * Invokes the named business object in the first database of the server
     * @param businessObjectDefinition The definition (name) of the business object to be invoked.
     * @param params Parameter to be passed to the Business Object
     * @return The result from invoking this object.
     */
    public Serializable invokeBusinessObject(String businessObjectDefinition,
                                             Serializable params)
        throws Exception
    {
        AgiServer serv = m_session.getAgiServer();
        AgiDatabase aDb = null;
        // Get the first database
        Enumeration dbs = serv.getDatabases();
        aDb = (AgiDatabase) dbs.nextElement();

        return aDb.invokeBusinessObject(businessObjectDefinition, params);
    }



    public String getServerRemoteMethodProtocol() throws Exception
    {
        return m_protocolName;
    }

    public int getServerNamingServicePort() throws Exception
    {
        return m_srvNameServicePort;
    }

    public Serializable invokeBusinessObject(String businessObjectDefinition,
                                             Serializable params, boolean asSource)
        throws Exception
    {
        AgiServer serv = m_session.getAgiServer();
        AgiDatabase aDb = null;
        // Get the first database
        Enumeration dbs = serv.getDatabases();
        aDb = (AgiDatabase) dbs.nextElement();
        // asSource selects the data-source invocation instead of the business object one.
        if (asSource)
            return aDb.invokeDataSourceObject(businessObjectDefinition, params);
        else
            return aDb.invokeBusinessObject(businessObjectDefinition, params);
    }



    public String[] getRunPresentationInfo(String businessObjectName, String presentationName,
                                           String outputDevice)
        throws Exception {
        throw new IllegalArgumentException("No support for running a presentation on the server at present");
    }

    public Principal getRemoteUser() throws AgoUnrecoverableSystemException
    {
        return m_session.getPrincipal();
    }


    /**
     * Always true; shouldPing is ignored because there is no remote server to contact.
     */
    public boolean isServerAlive(boolean shouldPing)
        throws AgoUnrecoverableSystemException
    {
        return true;
    }


    public String getServerUUID() throws Exception
    {
        return m_UUID;
    }
}
