package com.syrorio.rt.util;

import java.io.Serializable;
import java.security.Principal;

/**
 * A client's session with a server: over HTTP (AgrServerSessionHTTP, made by AgRuntime.connect),
 * over RMI, or the server's loopback to itself. It is kept in a session list under its server
 * key ("host" or "host:port") while open.
 */
public abstract class AgrServerSession
{
	protected String m_sessionID;
	protected AgiUserLogin m_loginHandler;
	protected String m_hostName;
	protected int m_serverPort;
	/** The server's naming service port (-1: not known). */
	protected int m_serverNamePort;
	/**
	 * Null when the session belongs to no list; close then removes nothing.
	 */
	protected AgiRemoteServerSessionList m_sessList;
	protected String m_hostID;

	/**
	 * Keeps the connection parameters (so a subclass can connect again with them); subclasses
	 * connect here.
	 *
	 * @param loginHandler  asks for user name and password when the server wants them, or null
	 * @param hostID        the key of this session in sessList
	 */
	public void initialize(String hostName, int port, AgiUserLogin loginHandler, int serverNamePort,
		AgiRemoteServerSessionList sessList, String hostID) throws AgoApiException
	{
		m_hostName = hostName;
		m_serverPort = port;
		m_loginHandler = loginHandler;
		m_serverNamePort = serverNamePort;
		m_sessList = sessList;
		m_hostID = hostID;
	}

	public String getServerHostName()
	{
		return m_hostName;
	}

	/** The server's port, or -1 for the protocol's default. */
	public int getServerPort()
	{
		return m_serverPort;
	}

	/** Ends the session and takes it out of its session list. */
	public void close()
	{
		// A session without a list or key only ends; it is removed under its own key.
		if (m_sessList != null && m_hostID != null)
			m_sessList.removeServerSession(m_hostID);
	}

	/**
	 * Asks for a user name and password through the login handler and logs that user in on the
	 * session. False when the user cancelled.
	 */
	public abstract boolean loginUser() throws AgoUnrecoverableSystemException, AgoSecurityException;

	/** Stops keeping the session alive (the client is stopped); restart resumes. */
	public abstract void suspend();

	/**
	 * Undoes suspend.
	 */
	public abstract void restart() throws AgoUnrecoverableSystemException;

	/**
	 * Invokes the business object with no parameters.
	 */
	public abstract Serializable invokeBusinessObject(String businessObjectDefinition) throws Exception;

	public abstract Serializable invokeBusinessObject(String businessObjectDefinition, Serializable params)
		throws Exception;

	/**
	 * @param asSource  invoke the object as a data source
	 */
	public abstract Serializable invokeBusinessObject(String businessObjectDefinition, Serializable params,
		boolean asSource) throws Exception;

	public abstract String getServerRemoteMethodProtocol() throws Exception;

	public abstract int getServerNamingServicePort() throws Exception;

	/**
	 * What a client needs to run a form or view of a database: {download URL, class name, width,
	 * height, jars (space-separated)}.
	 *
	 * @param database  the database, null for the server's master database
	 * @param kind      "Form" or "View"
	 */
	public abstract String[] getRunPresentationInfo(String database, String presentationName, String kind)
		throws Exception;

	/**
	 * The user logged in on the session.
	 */
	public abstract Principal getRemoteUser() throws AgoUnrecoverableSystemException;

	/**
	 * @param shouldPing  ask the server now rather than report the last known state
	 */
	public abstract boolean isServerAlive(boolean shouldPing) throws AgoUnrecoverableSystemException;

	/**
	 * The server's unique ID as the server reported it.
	 */
	public abstract String getServerUUID() throws Exception;
}
