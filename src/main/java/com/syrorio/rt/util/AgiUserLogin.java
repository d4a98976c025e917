package com.syrorio.rt.util;

/**
 * Asks the user for a user name and password (a login dialog, stored command-line
 * credentials, ...). Returns null when the user cancels.
 */
public interface AgiUserLogin
{
	/**
	 * @param title     dialog title, or null for the default
	 * @param error     message telling why the login is asked for (e.g. a failed attempt), or null
	 * @param userName  user name to offer, or null
	 * @param hadMasks  true when stored credentials were already tried and must not be reused
	 */
	AgoUserLoginInfo prompt(String title, String error, String userName, boolean hadMasks);
}
