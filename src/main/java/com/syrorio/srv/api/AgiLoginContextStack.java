package com.syrorio.srv.api;

import javax.security.auth.login.LoginContext;

/**
 * The login contexts the current thread acts under, innermost on top.
 */
public interface AgiLoginContextStack
{
	/**
	 * Makes lc the current thread's top context until it is popped.
	 */
	public void pushCurrentLoginContext(LoginContext lc);

	/** The top login context of the current thread, or null. */
	public LoginContext getCurrentLoginContext();

	/** Removes and returns the top login context of the current thread, or null. */
	public LoginContext popCurrentLoginContext();
}
