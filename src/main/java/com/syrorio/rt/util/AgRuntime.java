package com.syrorio.rt.util;

import com.syrorio.shr.aghttp.AgoHttpManager;
import com.syrorio.shr.aghttp.AgoURLStreamHandlerFactory;

import java.applet.Applet;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Start-up of the runtime (client programs, applets, the server) and its sessions with servers.
 * Sessions are kept in the runtime's session list under their server key, "host" or
 * "host:port"; the server gives its own list, which answers for itself with a loopback session.
 */
public class AgRuntime
{
	/**
	 * The class is named as text and called by reflection, so this class has no compile-time
	 * reference to it.
	 */
	private static final String RMI_SESSION = "com.syrorio.rt.ejb.AgrServerSessionRMI";

	private static AgiUserLogin s_login;
	private static AgiRemoteServerSessionList s_sessions = new AgrRemoteServerSessionList();
	private static AgrServerSessionHTTP s_httpSession;

	public static void init(String[] args)
	{
		init(null, null, args, null, null, false);
	}

	/**
	 * Start-up of the server: sessions it opens to servers are kept in its own list.
	 */
	public static void init(String[] args, AgiRemoteServerSessionList sessions)
	{
		init(args);
		// This is set after init, so sessions opened from now on are kept in the server's list
		// instead of the default one.
		s_sessions = sessions;
	}

	public static void init(File root, String[] args, AgiUserLogin login, boolean setURLStreamHandlerFactory)
	{
		init(null, root, args, login, null, setURLStreamHandlerFactory);
	}

	/**
	 * @param applet    the applet the program runs as, or null
	 * @param root      the program's root folder, or null (the -AS_ROOT= option, else the current folder)
	 * @param login     asks the user to log in when a server wants it (also for any HTTP request
	 *                  of the process), or null
	 * @param dialect   language and country of the runtime's messages, e.g. "ENUS", or null for
	 *                  the system's
	 * @param setURLStreamHandlerFactory  install the runtime's URL handlers for the process
	 */
	public static void init(Applet applet, File root, String[] args, AgiUserLogin login, String dialect,
		boolean setURLStreamHandlerFactory)
	{
		AGC.initFromApplication(applet, root, args);
		// Exactly four letters, language then country: "ENUS" becomes en_US. Any other length
		// leaves the default locale as it is.
		if (dialect != null && dialect.length() == 4)
			Locale.setDefault(new Locale(dialect.substring(0, 2).toLowerCase(), dialect.substring(2).toUpperCase()));
		s_login = login;
		// The login also goes to the HTTP manager, so any HTTP request of the process can prompt
		// for a login.
		if (login != null)
			AgoHttpManager.setUserLogin(login);
		if (setURLStreamHandlerFactory)
			initURLStreamHandlerFactory();
	}

	public static void initFromApplet(Applet applet)
	{
		init(applet, null, null, null, null, false);
	}

	/**
	 * Installs the runtime's http/https handlers as the process's URL handler factory (only the
	 * first factory of a process takes effect).
	 */
	public static void initURLStreamHandlerFactory()
	{
		AGC.setURLStreamHandlerFactory(new AgoURLStreamHandlerFactory());
	}

	/**
	 * Opens an HTTP session with the server of url (its protocol, host and port).
	 */
	public static AgrServerSession connect(URL url) throws AgoApiException
	{
		try
		{
			AgrServerSessionHTTP session = new AgrServerSessionHTTP(url);
			// URL.getPort() is -1 when the URL names no port, so the key is then just the host.
			session.initialize(url.getHost(), url.getPort(), s_login, -1, s_sessions, key(url.getHost(), url.getPort()));
			// The session is remembered only after initialize has succeeded.
			s_httpSession = session;
			return session;
		}
		catch (MalformedURLException ex)
		{
			throw new AgoUnrecoverableSystemException(ex, url + ": " + ex.getMessage());
		}
	}

	/**
	 * Opens an HTTP session with a server given as "host[:port]" (http) or as a URL.
	 */
	public static AgrServerSession connect(String server) throws AgoApiException
	{
		try
		{
			return connect(new URL((server.indexOf("://") == -1) ? "http://" + server : server));
		}
		catch (MalformedURLException ex)
		{
			throw new AgoUnrecoverableSystemException(ex, server + ": " + ex.getMessage());
		}
	}

	/**
	 * Opens an HTTP session with host at port (-1: the default port).
	 */
	public static AgrServerSession connect(String host, int port) throws AgoApiException
	{
		try
		{
			return connect(new URL("http", host, port, "/"));
		}
		catch (MalformedURLException ex)
		{
			throw new AgoUnrecoverableSystemException(ex, host + ": " + ex.getMessage());
		}
	}

	/**
	 * Opens an RMI session with the server (rt.ejb.AgrServerSessionRMI), through its naming
	 * service at rmiPort, logging in as user when the server wants a login.
	 */
	public static AgrServerSession connectRMI(String host, int port, int rmiPort, final String user,
		final String password, Hashtable env) throws AgoApiException
	{
		AgiUserLogin login = s_login;
		// When a user is given, every login prompt answers with that user and password instead of
		// asking.
		if (user != null)
		{
			login = new AgiUserLogin()
			{
				public AgoUserLoginInfo prompt(String title, String error, String userName, boolean hadMasks)
				{
					return new AgoUserLoginInfo(user, password);
				}
			};
		}
		try
		{
			AgrServerSession session = (AgrServerSession) AGC.createObjectInstanceT(RMI_SESSION,
				AgrServerSession.class.getName());
			// The parameter types must match the session's initialize exactly. Otherwise getMethod
			// throws, and the failure is reported as an unrecoverable error.
			session.getClass().getMethod("initialize", String.class, int.class, AgiUserLogin.class, int.class,
				AgiRemoteServerSessionList.class, String.class, Hashtable.class)
				.invoke(session, host, port, login, rmiPort, s_sessions, key(host, port), env);
			return session;
		}
		catch (InvocationTargetException ex)
		{
			// The cause is unwrapped, so callers see the API exception that initialize threw
			// rather than the reflection wrapper.
			if (ex.getCause() instanceof AgoApiException)
				throw (AgoApiException) ex.getCause();
			throw new AgoUnrecoverableSystemException(ex.getCause(), host + ": " + ex.getCause());
		}
		catch (AgoApiException ex)
		{
			// Rethrown as it is, so the general catch below does not wrap it.
			throw ex;
		}
		catch (Exception ex)
		{
			throw new AgoUnrecoverableSystemException(ex, host + ": " + ex);
		}
	}

	/** The open session with host at port (-1: the default port), or null. */
	public static AgrServerSession getEstablishedSession(String host, int port)
	{
		return s_sessions.getServerSession(key(host, port));
	}

	/** The HTTP session opened last, or null. */
	static AgrServerSessionHTTP getHTTPSession()
	{
		return s_httpSession;
	}

	private static String key(String host, int port)
	{
		// -1 gives "host", any other port gives "host:port" (e.g. "srv:8080"). Lookups must build
		// the key the same way.
		return (port == -1) ? host : host + ":" + port;
	}
}
