package com.syrorio.rt.util;

/**
 * An HTTP request was answered with an error status; getStatus() gives it.
 */
public class AgoHTTPStatusException extends AgoSystemException
{
	public AgoHTTPStatusException(int status, String msg)
	{
		super(msg);
		// Kept apart from the message for callers that test getStatus().
		setStatus(status);
	}
}
