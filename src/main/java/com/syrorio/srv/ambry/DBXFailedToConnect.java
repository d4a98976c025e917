package com.syrorio.srv.ambry;

/**
 * A database could not be connected to.
 */
public class DBXFailedToConnect extends AmbryException
{
	/**
	 * Its only constructor takes a cause; the callers here pass the SQLException.
	 */
	public DBXFailedToConnect(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
