package com.syrorio.srv.ambry;

/**
 * A failure of the server's database layer.
 */
public class AmbryException extends Exception
{
	public AmbryException(String msg)
	{
		super(msg);
	}

	/**
	 * Keeps the underlying failure, such as an SQLException, as the cause.
	 */
	public AmbryException(String msg, Throwable cause)
	{
		super(msg, cause);
	}
}
