package com.syrorio.db.api;

/**
 * The database platform does not support what was asked of it.
 */
public class DBNotSupportedException extends Exception
{
	/**
	 * Carries only a message; there is no cause or error code.
	 */
	public DBNotSupportedException(String msg)
	{
		super(msg);
	}
}
