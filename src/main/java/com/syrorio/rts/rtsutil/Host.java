package com.syrorio.rts.rtsutil;

import com.syrorio.rt.util.AgoURLHelper;

import java.net.URL;

/**
 * A server as the designer sees it, addressed by its root URL.
 */
public class Host
{
	private URL m_url;

	/** The host of the server that url is on. */
	public Host(URL url)
	{
		m_url = AgoURLHelper.getServerURL(url);
	}

	/** The server's root URL, "protocol://host:port/". */
	public URL getURL()
	{
		return m_url;
	}

	/**
	 * The name of the host of url, usable as a file name: the host, then "_" and the port when
	 * the URL gives one (http://srv:8080/db/ gives "srv_8080").
	 */
	public static String nameFromURL(URL url)
	{
		return (url.getPort() == -1) ? url.getHost() : url.getHost() + "_" + url.getPort();
	}
}
