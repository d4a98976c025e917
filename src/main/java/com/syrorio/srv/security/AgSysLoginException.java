package com.syrorio.srv.security;

import javax.security.auth.login.LoginException;

/**
 * A login failed because of the server (its user store cannot be read), not because of the
 * user's credentials.
 */
public class AgSysLoginException extends LoginException
{
	/**
	 * Lets callers tell a server fault apart from refused credentials (FailedLoginException).
	 */
	public AgSysLoginException(String msg)
	{
		super(msg);
	}
}
