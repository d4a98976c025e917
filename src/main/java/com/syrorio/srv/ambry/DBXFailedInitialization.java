package com.syrorio.srv.ambry;

/**
 * A database is unknown or could not be set up for serving.
 */
public class DBXFailedInitialization extends AmbryException
{
	public DBXFailedInitialization(String msg)
	{
		super(msg);
	}

	/**
	 * The cause carries the underlying error, such as a malformed environment.
	 */
	public DBXFailedInitialization(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
