package com.syrorio.rt.util;

import javax.security.auth.callback.CallbackHandler;

/**
 * A JAAS callback handler that is given the user name and password to answer with, instead of
 * asking the user.
 */
public interface AgiCallbackHandlerInitializer extends CallbackHandler
{
	/**
	 * Call this before the handler is used, so its callbacks answer with these credentials.
	 */
	void init(String username, String password);
}
