package com.syrorio.des.impl.desutil;

import com.syrorio.rt.util.AgoException;

import java.net.URL;
import java.util.Vector;

/**
 * An interface for objects that support having multiple URLs
 * to a remote repository for a single object.
 * Changing the source URL(s) for the object requires that the
 * viewer that holds the object be recreated.
 */
public interface MultipleURLSupport
{
	/**
	 * Get all of the URLs that are used for this class
	 * 
	 * @return      The array of URLs in the same order
	 *              in which they were specified (eventually
	 *              determining the resolution order when
	 *              more than one URL refers to the same
	 *              object.
	 */
	public String[]		getURLs ();
	
	/**
	 * Get the URL that represents the entire workspace. It should
	 * be based on the URLs that are returned by {@link #getURLs}
	 */
	public URL			getWebbaseURL ();

	/**
	 * Ask the editor whether it can give up the current URLs, this
	 * might require the user disposing all of the items that refer
	 * to the editor through the use of a shared workspace (subordinate
	 * editors.
	 * 
	 * @param urls
	 * @throws Exception
	 * @see com.syrorio.rt.util.AgoURLHelper
	 */
	public Vector		okToChangeURLs (String []urls) throws Exception;
	
	/**
	 * Change to any valid set of webbase URLs.
	 * 
	 * @param urls
	 * @throws AgoException
	 */
	public void         changeURLs (String []urls) throws AgoException;
	
}
