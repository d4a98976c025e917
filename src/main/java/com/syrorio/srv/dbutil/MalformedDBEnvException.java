package com.syrorio.srv.dbutil;

/**
 * The settings given for a database environment are incomplete.
 */
public class MalformedDBEnvException extends Exception
{
	public MalformedDBEnvException(String msg)
	{
		super(msg);
	}
}
