package com.syrorio.shr.aghttp;

/**
 * Thrown out of a login prompt for an HTTP connection when the user cancels it; it ends the
 * request (see AgoHttpURLConnection.userCancelled).
 */
public class AgoLoginCancelledRuntimeException extends RuntimeException
{
	/**
	 * Unchecked, so it can pass through code that declares no exceptions.
	 */
	public AgoLoginCancelledRuntimeException()
	{
		super("Login cancelled");
	}
}
