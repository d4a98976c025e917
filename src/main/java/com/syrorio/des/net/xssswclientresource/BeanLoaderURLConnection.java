package com.syrorio.des.net.xssswclientresource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

	/**
	 * An URL stream connection to bean loader.
	 */
public class BeanLoaderURLConnection extends URLConnection
{
	/**
	 * The handler supplies both the loader and the resource name when the stream is opened.
	 */
	private Handler m_handler;

	public BeanLoaderURLConnection(Handler handler, URL url)
	{
		super(url);
		m_handler = handler;
	}

	/* (non-Javadoc)
	 * @see java.net.URLConnection#connect()
	 */
	public void connect() throws IOException
	{
	}

	/* (non-Javadoc)
	 * @see java.net.URLConnection#getInputStream()
	 */
	public InputStream getInputStream() throws IOException
	{
		// always remove leading slash from resource name
		return m_handler.getLoader().getResourceAsStream(m_handler.getResourceName().substring(1));
	}
}
