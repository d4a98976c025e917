package com.syrorio.srv.cl;

import com.syrorio.srv.http.httpd;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Class loaders for the jars kept in a database (database/path/name.jar), read through the
 * server.
 */
public class AgoJarLoaderMgr extends AgoLoaderMgr
{
	public AgoJarLoaderMgr(httpd server)
	{
		super(server);
	}

	/**
	 * No slash is added, because the location names the jar file itself, not a folder.
	 */
	URL toURL(String location) throws MalformedURLException
	{
		return serverURL(location);
	}
}
