package com.syrorio.srv.dbutil;

/**
 * A server licence could not be read or is not valid.
 */
public class AgUserLicenseException extends Exception
{
	public AgUserLicenseException(String msg)
	{
		super(msg);
	}
}
