package com.syrorio.srv.api;

/**
 * The server lost its connection to the cluster's cache manager; handed to the business
 * objects that listen for server errors.
 */
public class AgoCacheMgrCommException extends Exception
{
	public AgoCacheMgrCommException(Throwable cause)
	{
		// A null cause leaves the message null instead of throwing.
		super(cause == null ? null : cause.getMessage(), cause);
	}
}
