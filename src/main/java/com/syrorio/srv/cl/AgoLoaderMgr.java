package com.syrorio.srv.cl;

import com.syrorio.rt.util.AgoApiException;
import com.syrorio.srv.api.AgiClassLoaderMgr;
import com.syrorio.srv.http.httpd;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;

/**
 * Keeps one class loader per location for a kind of location.
 */
abstract class AgoLoaderMgr implements AgiClassLoaderMgr
{
	protected final httpd m_server;
	private final Hashtable m_loaders = new Hashtable();

	AgoLoaderMgr(httpd server)
	{
		m_server = server;
	}

	/**
	 * Synchronized so that two threads asking for the same new location share one loader. With
	 * create false, an unknown location gives null and nothing is stored.
	 */
	public synchronized ClassLoader getLoader(String location, boolean create) throws AgoApiException
	{
		ClassLoader cl = (ClassLoader) m_loaders.get(location);
		if (cl == null && create) {
			try {
				cl = new AgoBaseClassLoader(location, new URL[] { toURL(location) },
					AgoLoaderMgr.class.getClassLoader());
			} catch (MalformedURLException e) {
				throw new AgoApiException(e, "Bad class location " + location);
			}
			// Loaders stay cached for the life of the manager; none is ever removed.
			m_loaders.put(location, cl);
		}
		return cl;
	}

	/** The URL classes of the location are read from. */
	abstract URL toURL(String location) throws MalformedURLException;

	/** location as a URL of the resources the server serves. */
	URL serverURL(String location) throws MalformedURLException
	{
		int port = m_server.getHttpPortRt();
		return new URL("http://" + m_server.getHost() + (port == 80 ? "" : ":" + port) + "/"
			+ (location.startsWith("/") ? location.substring(1) : location));
	}
}
