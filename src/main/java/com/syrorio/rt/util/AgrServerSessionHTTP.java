package com.syrorio.rt.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * A session with the server over HTTP, made by AgRuntime.connect.
 * <p>
 * The session requests are GETs of the server's session resource, {server}/{Session}, where
 * {Session} is the ini location com.syrorio.srv.ambry.Location.Session (default
 * "SilverStream/Session"), with URL-escaped parameters (AgoHTTPHelper.escape). The server keeps
 * its session with a cookie (JSESSIONID), which the client's cookie store sends back. After
 * loginUser, every request carries "Authorization: Basic " + Base64 of "user:password"
 * (ISO-8859-1). Replies are text/plain, UTF-8, one value per line.
 * <ul>
 * <li>?action=open: lines: session id, server UUID, the session's maximum inactive interval in
 * seconds (0: none), naming service port, remote method protocol (may be empty).</li>
 * <li>?action=ping: keeps the session alive; sent every half inactive interval (4 minutes when
 * none) while the session is not suspended.</li>
 * <li>?action=login: 200 when the user of the Authorization header is logged in, 401 when not.</li>
 * <li>?action=getUser[&database=d]: lines: the user's name, then one group name per line.</li>
 * <li>?action=getRunPresentationInfo&name=n&kind=Form|View[&database=d] (no database: the
 * master database): lines: download URL, class name, width, height, jars (space-separated).</li>
 * <li>?action=close: the server ends its session.</li>
 * </ul>
 * A reply of 400 or above fails the call: 401 with AgoSecurityException, others with
 * AgoHTTPStatusException carrying the status (404 for an unknown database or presentation).
 * Business objects are invoked through the server's Invoker resource (AgoURLHelper).
 */
public class AgrServerSessionHTTP extends AgrServerSession
{
	/**
	 * The ping period in milliseconds when the server gives no inactive interval: 240000 ms is 4
	 * minutes.
	 */
	private static final int DEFAULT_PING = 240000;

	private URL m_server;
	private String m_uuid;
	private int m_namingPort = -1;
	private String m_protocol;
	private int m_pingInterval = DEFAULT_PING;
	private String m_authorization;
	private boolean m_open;
	private boolean m_alive;
	private Timer m_heartbeat;

	/**
	 * @param server  any URL of the server; its protocol, host and port are used
	 */
	AgrServerSessionHTTP(URL server) throws MalformedURLException
	{
		// Only protocol, host and port are kept: the root path replaces any path, and every
		// request URL is resolved from it.
		m_server = new URL(server, "/");
	}

	/** Opens the session and adds it to the session list. */
	public void initialize(String hostName, int port, AgiUserLogin loginHandler, int serverNamePort,
		AgiRemoteServerSessionList sessList, String hostID) throws AgoApiException
	{
		// The fields must be set before open, which reads m_serverNamePort. The session joins the
		// list only after open succeeds, so a failed open leaves no entry.
		super.initialize(hostName, port, loginHandler, serverNamePort, sessList, hostID);
		open();
		sessList.addServerSession(hostID, this);
	}

	private synchronized void open() throws AgoApiException
	{
		// The reply may have fewer lines than expected; line() gives null for each missing one.
		String[] lines = request("open", null);
		m_sessionID = line(lines, 0);
		m_uuid = line(lines, 1);
		String s = line(lines, 2);
		// A missing or empty interval means none. Text that is not a number throws
		// NumberFormatException.
		int seconds = (s == null || s.length() == 0) ? 0 : Integer.parseInt(s.trim());
		// Pings at half the inactive interval, in milliseconds: seconds * 1000 / 2, so 1800 s
		// gives 900000 ms (15 minutes).
		m_pingInterval = (seconds > 0) ? seconds * 500 : DEFAULT_PING;
		s = line(lines, 3);
		// Without a reported port, the one passed to initialize is kept.
		m_namingPort = (s == null || s.length() == 0) ? m_serverNamePort : Integer.parseInt(s.trim());
		m_protocol = line(lines, 4);
		// Marked open only after every line was read, so a failed reply leaves the session closed
		// for restart to open.
		m_open = true;
		m_alive = true;
		// Does nothing when a heartbeat is already running.
		startHeartbeat();
	}

	private static String line(String[] lines, int i)
	{
		return (i < lines.length) ? lines[i] : null;
	}

	/**
	 * The URL of a session request: {server}/{path}?action=action&name=value... (params holds
	 * name, value pairs; null values are left out).
	 */
	static URL buildRequestURL(URL server, String path, String action, String[] params) throws MalformedURLException
	{
		// The leading "/" resolves the path from the server root. The action and the values are
		// escaped, but the parameter names are appended as they are.
		StringBuffer sb = new StringBuffer("/").append(path).append("?action=").append(AgoHTTPHelper.escape(action));
		// params must hold whole name, value pairs.
		for (int i = 0; params != null && i < params.length; i += 2)
		{
			// A null value drops the pair; a null database, for example, asks for the master
			// database.
			if (params[i + 1] != null)
				sb.append('&').append(params[i]).append('=').append(AgoHTTPHelper.escape(params[i + 1]));
		}
		return new URL(server, sb.toString());
	}

	/** Sends a session request and returns the lines of the reply. */
	private String[] request(String action, String[] params) throws AgoApiException
	{
		URL url = null;
		try
		{
			// The session path is read from the ini on every request.
			url = buildRequestURL(m_server,
				AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Session", "SilverStream/Session"), action, params);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			// Set only by loginUser; before that, requests carry no credentials.
			if (m_authorization != null)
				conn.setRequestProperty("Authorization", m_authorization);
			int status = conn.getResponseCode();
			// 401 is checked first so that it raises AgoSecurityException rather than the general
			// server error.
			if (status == 401)
				throw new AgoSecurityException(status + " " + conn.getResponseMessage() + ": " + url);
			AgoURLHelper.checkForServerError(url, conn, null, null, 24);
			Vector lines = new Vector();
			// The reply is read as UTF-8 whatever charset it declares.
			try (BufferedReader r = new BufferedReader(new InputStreamReader(conn.getInputStream(), StandardCharsets.UTF_8)))
			{
				for (String s; (s = r.readLine()) != null;)
					lines.addElement(s);
			}
			String[] result = new String[lines.size()];
			lines.copyInto(result);
			return result;
		}
		catch (IOException ex)
		{
			// Every I/O failure, including a failed connect, is unrecoverable. The message names
			// the URL, or the server when the URL could not be built.
			throw new AgoUnrecoverableSystemException(ex, ((url == null) ? m_server : url) + ": " + ex.getMessage());
		}
	}

	public boolean loginUser() throws AgoUnrecoverableSystemException, AgoSecurityException
	{
		if (m_loginHandler == null)
			throw new AgoSecurityException("No login handler for " + m_server);
		AgoUserLoginInfo info = m_loginHandler.prompt(null, UtilStrings.getString(67), null, false);
		// The user cancelled; the credentials stay as they were.
		if (info == null)
			return false;
		// Kept so that a refused or failed login restores the earlier credentials.
		String previous = m_authorization;
		m_authorization = info.getBasicAuthorization();
		try
		{
			// A 200 accepts the user; a 401 raises AgoSecurityException.
			request("login", null);
			return true;
		}
		catch (AgoSecurityException | AgoUnrecoverableSystemException ex)
		{
			m_authorization = previous;
			throw ex;
		}
		catch (AgoApiException ex)
		{
			m_authorization = previous;
			throw new AgoUnrecoverableSystemException(ex, ex.getMessage());
		}
	}

	private synchronized void startHeartbeat()
	{
		if (m_heartbeat != null)
			return;
		// A daemon thread, so the heartbeat alone does not keep the program running.
		m_heartbeat = new Timer("ClientHeartbeatHTTP", true);
		m_heartbeat.schedule(new TimerTask()
		{
			public void run()
			{
				ping();
			}
		}, m_pingInterval, m_pingInterval);
	}

	private boolean ping()
	{
		try
		{
			request("ping", null);
			m_alive = true;
		}
		catch (AgoApiException ex)
		{
			// Any failure, 401 included, only marks the server as not alive, and nothing is thrown
			// to the timer thread.
			m_alive = false;
		}
		return m_alive;
	}

	public synchronized void suspend()
	{
		// A cancelled Timer cannot be scheduled again, so startHeartbeat makes a new one.
		if (m_heartbeat != null)
			m_heartbeat.cancel();
		m_heartbeat = null;
	}

	/** Opens the session again after close, or resumes the heartbeat after suspend. */
	public synchronized void restart() throws AgoUnrecoverableSystemException
	{
		try
		{
			// After close, open reads a new session id and UUID, and the session joins the list
			// again.
			if (!m_open)
			{
				open();
				m_sessList.addServerSession(m_hostID, this);
			}
			else
			{
				// Checks the server once before resuming. A failed ping only marks the server as
				// not alive and does not stop the restart.
				ping();
				startHeartbeat();
			}
		}
		catch (AgoUnrecoverableSystemException ex)
		{
			// Passed on unchanged; other API failures are wrapped, because restart may throw only
			// this one.
			throw ex;
		}
		catch (AgoApiException ex)
		{
			throw new AgoUnrecoverableSystemException(ex, ex.getMessage());
		}
	}

	public synchronized void close()
	{
		// The heartbeat is stopped first, so no scheduled ping follows the close.
		suspend();
		if (m_open)
		{
			// Cleared before the request, so the session counts as closed even when the close
			// request fails, and restart will open it again.
			m_open = false;
			try
			{
				request("close", null);
			}
			catch (AgoApiException ex)
			{
				// the server may be gone already
			}
		}
		// The session leaves its list whether or not the server was reached.
		super.close();
	}

	public Serializable invokeBusinessObject(String businessObjectDefinition) throws Exception
	{
		return invokeBusinessObject(businessObjectDefinition, null, false);
	}

	public Serializable invokeBusinessObject(String businessObjectDefinition, Serializable params) throws Exception
	{
		return invokeBusinessObject(businessObjectDefinition, params, false);
	}

	public Serializable invokeBusinessObject(String businessObjectDefinition, Serializable params, boolean asSource)
		throws Exception
	{
		// The Invoker path comes from the ini and is resolved from the server root. The session's
		// credentials go with the call.
		URL invoker = new URL(m_server, "/" + AGC.getStringFromIni("com.syrorio.srv.ambry.Location.Invoker", "SilverStream/Invoker"));
		return (Serializable) AgoURLHelper.invoke(invoker, businessObjectDefinition, params, asSource, m_authorization);
	}

	public String getServerRemoteMethodProtocol()
	{
		return m_protocol;
	}

	public int getServerNamingServicePort()
	{
		return m_namingPort;
	}

	public String[] getRunPresentationInfo(String database, String presentationName, String kind) throws Exception
	{
		// A null database drops its parameter, which selects the master database.
		String[] info = request("getRunPresentationInfo",
			new String[] { "name", presentationName, "kind", kind, "database", database });
		// Fewer than five lines is an error; any extra lines are returned too.
		if (info.length < 5)
			throw new AgoUnrecoverableSystemException("Incomplete presentation information for " + presentationName);
		return info;
	}

	/** The user of the session; his name and groups are asked for when first needed. */
	public Principal getRemoteUser()
	{
		// A new user object on each call, bound to this session.
		return new AgoHTTPUser(null, this);
	}

	/** Lines: the user's name, then his groups (see the class comment). */
	String[] getUserInfo(String database) throws AgoApiException
	{
		return request("getUser", new String[] { "database", database });
	}

	public boolean isServerAlive(boolean shouldPing)
	{
		// Without a ping, this is the state found by the last open or ping.
		return shouldPing ? ping() : m_alive;
	}

	public String getServerUUID()
	{
		return m_uuid;
	}
}
