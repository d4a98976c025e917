package com.syrorio.srv.cl;

import com.syrorio.srv.http.httpd;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Class loaders for classes kept in a folder tree of a database (database/path/), read through the server.
 */
public class AgoTreeLoaderMgr extends AgoLoaderMgr
{
	public AgoTreeLoaderMgr(httpd server)
	{
		super(server);
	}

	URL toURL(String location) throws MalformedURLException
	{
		// The URL must end in a slash to name a folder rather than a file, e.g. db/tree becomes
		// db/tree/. A location that already ends in one is kept as it is.
		return serverURL(location.endsWith("/") ? location : location + "/");
	}
}
