package com.syrorio.des.net.xssswclientresource;

import com.syrorio.des.impl.bean.BeanLoader;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;

/**
 * The URLStreamHandler for the "xssswclientresource://" protocol.
 */
public class Handler extends URLStreamHandler
{
	/**
	 * Protocol name; the JVM finds this class as <package>.<protocol>.Handler under
	 * com.syrorio.des.net.
	 */
	public static final String URL_TYPE = "xssswclientresource";

	static
	{
		String curprop;

		// When the property is unset, this produces a leading "|" and an empty entry in front of
		// the appended package.
		curprop = System.getProperty("java.protocol.handler.pkgs","");
		curprop = curprop+"|";

		// add our package to the list of URL handler packages
		System.setProperty("java.protocol.handler.pkgs",
		curprop + "com.syrorio.des.net");
	}

	/**
	 * Constructor.
	 */
	public Handler(BeanLoader loader, String rsrcname)
	{
		m_loader = loader;
		m_rsrcName = rsrcname;
	}

	/**
	 * Constructor.
	 */
	public Handler()
	{
		super();
	}

	/* (non-Javadoc)
	 * @see java.net.URLStreamHandler#openConnection(java.net.URL)
	 */
	protected URLConnection openConnection(URL u) throws IOException
	{
		// The shared handler keeps the last name opened; each connection reads the name from a
		// handler of its own.
		m_rsrcName = u.getFile();
		return new BeanLoaderURLConnection(new Handler(m_loader, u.getFile()), u);
	}

	public String getResourceName()
	{
		return m_rsrcName;
	}

	public BeanLoader getLoader()
	{
		// Falls back to the shared BeanLoader when it was built with the no-argument constructor.
		if (m_loader != null)
			return m_loader;
		else
			return BeanLoader.getBeanLoader();
	}

	protected String m_rsrcName;
	protected BeanLoader m_loader;
}
