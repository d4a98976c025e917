package com.syrorio.srv.cl;

import com.syrorio.srv.http.httpd;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Class loaders for classes kept in folders or jars of the server's file system, a relative
 * location being taken from the server's root directory.
 */
public class AgoFilesystemLoaderMgr extends AgoLoaderMgr
{
	public AgoFilesystemLoaderMgr(httpd server)
	{
		super(server);
	}

	URL toURL(String location) throws MalformedURLException
	{
		File f = new File(location);
		// A relative location without a root directory resolves against the JVM's working
		// directory.
		if (!f.isAbsolute() && m_server.getRootDirectory() != null)
			f = new File(m_server.getRootDirectory(), location);
		// toURI ends an existing directory with '/', which URLClassLoader needs to read it as a
		// folder and not as a jar.
		return f.toURI().toURL();
	}
}
