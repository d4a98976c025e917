package com.syrorio.srv.dbutil;

/**
 * No JDBC driver could be found for a database.
 */
public class JDBCDriverNotFound extends Exception
{
	public JDBCDriverNotFound(String msg)
	{
		super(msg);
	}
}
