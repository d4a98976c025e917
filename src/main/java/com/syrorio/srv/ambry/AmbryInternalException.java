package com.syrorio.srv.ambry;

/**
 * The database layer found itself in a state it should never be in.
 */
public class AmbryInternalException extends AmbryException
{
	/**
	 * Takes a message only; this class has no constructor taking a cause.
	 */
	public AmbryInternalException(String msg)
	{
		super(msg);
	}
}
