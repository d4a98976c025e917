package com.syrorio.srv.api;

import com.syrorio.rt.util.AgoApiException;

/**
 * Hands out the class loaders for code kept under one kind of server location.
 */
public interface AgiClassLoaderMgr
{
	/**
	 * The loader for the location url (database/path/); create makes one when there is none.
	 */
	public ClassLoader getLoader(String url, boolean create) throws AgoApiException;
}
