package com.syrorio.srv.security;

/**
 * The user of requests made without logging in.
 */
public class AnonUser extends AgUser
{
	public AnonUser()
	{
		// Has no realm or authority, and being an AnonUser it never equals an AgUser named
		// anonymous.
		super("anonymous", null, null);
	}
}
