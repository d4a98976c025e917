/*
 * Opens a JDBC connection from the dbEnv's URL and properties, wraps it in an AgConnection and
 * sets the requested read-only flag.
 */
package com.syrorio.srv.sql;

import com.syrorio.srv.dbutil.dbEnv;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens connections to the database a dbEnv describes.
 */
public class AgConnectionFactory
{
	private AgConnectionFactory()
	{
	}

	public static AgConnection create(dbEnv env, boolean readOnly) throws SQLException
	{
		AgConnection conn = new AgConnection(
			DriverManager.getConnection(env.getJdbcURL(), env.getConnectionProperties()));
		conn.getConnection().setReadOnly(readOnly);
		return conn;
	}
}
