package com.syrorio.shr.aghttp;

import com.syrorio.rt.util.AgiURLStreamHandlerFactory;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The runtime's http and https handlers. Connections wrap the JDK's own HttpURLConnection
 * (reached through URLs made when this class was loaded, before it was installed as factory),
 * with the runtime's cookie store and login prompt (AgoHttpServer, AgoHttpManager); see
 * AgoHttpURLConnection. Other protocols are left to the JDK (null).
 */
public class AgoURLStreamHandlerFactory implements AgiURLStreamHandlerFactory
{
	/**
	 * Built when this class is loaded, so these URLs get the JDK's handlers and not this
	 * factory's.
	 */
	private static final URL JDK_HTTP = jdkBase("http");
	private static final URL JDK_HTTPS = jdkBase("https");

	private static URL jdkBase(String protocol)
	{
		try
		{
			return new URL(protocol + "://localhost/");
		}
		catch (MalformedURLException ex)
		{
			// Fails class initialisation; the two fixed localhost URLs are not expected to get
			// here.
			throw new IllegalStateException(ex.getMessage());
		}
	}

	public URLStreamHandler createURLStreamHandler(String protocol)
	{
		// The protocol match ignores case, so "HTTP" is handled too.
		if (!"http".equalsIgnoreCase(protocol) && !"https".equalsIgnoreCase(protocol))
			return null;
		// Runs each time a handler is made, before it is handed out.
		AgoHttpServer.install();
		return new Handler("https".equalsIgnoreCase(protocol));
	}

	private static class Handler extends URLStreamHandler
	{
		private boolean m_https;

		Handler(boolean https)
		{
			m_https = https;
		}

		/**
		 * The wrapper keeps the caller's URL u; only the JDK connection uses the re-parsed copy.
		 */
		protected URLConnection openConnection(URL u) throws IOException
		{
			return new AgoHttpURLConnection(u, (HttpURLConnection) toJdk(u).openConnection());
		}

		protected URLConnection openConnection(URL u, Proxy p) throws IOException
		{
			return new AgoHttpURLConnection(u, (HttpURLConnection) toJdk(u).openConnection(p));
		}

		protected int getDefaultPort()
		{
			return m_https ? 443 : 80;
		}

		private URL toJdk(URL u) throws MalformedURLException
		{
			// Runs before every open, with or without a proxy.
			AgoHttpServer.applyPendingCookies(u);
			// Same protocol as the base: the new URL keeps the base's (JDK) handler.
			return new URL(m_https ? JDK_HTTPS : JDK_HTTP, u.toExternalForm());
		}
	}
}
