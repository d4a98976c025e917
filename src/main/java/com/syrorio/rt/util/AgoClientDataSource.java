/*
 * Opens JDBC connections through DriverManager with a stored driver class name, URL and login,
 * opening a fresh connection on every call. The log writer and login timeout are DriverManager's
 * own settings, so changing them here changes them for the whole VM.
 */
package com.syrorio.rt.util;

import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.logging.Logger;

import javax.sql.DataSource;

/**
 * A JDBC data source for client code: connections come from DriverManager with the given
 * driver, URL and login.
 */
public class AgoClientDataSource implements DataSource
{
	private String m_driver, m_url, m_user, m_password;

	public AgoClientDataSource(String driver, String url, String user, String password)
	{
		m_driver = driver;
		m_url = url;
		m_user = user;
		m_password = password;
	}

	public Connection getConnection() throws SQLException
	{
		// Uses the user and password given to the constructor.
		return getConnection(m_user, m_password);
	}

	/** Loads the driver class first, so a driver not yet registered registers itself. */
	public Connection getConnection(String user, String password) throws SQLException
	{
		try
		{
			// A null driver skips loading, so only drivers already registered can serve the URL.
			if (m_driver != null)
				Class.forName(m_driver);
		}
		catch (ClassNotFoundException e)
		{
			throw new SQLException("JDBC driver not found: " + m_driver, e);
		}
		return DriverManager.getConnection(m_url, user, password);
	}

	public PrintWriter getLogWriter()
	{
		return DriverManager.getLogWriter();
	}

	public void setLogWriter(PrintWriter out)
	{
		// Global setting: replaces the log writer for every JDBC user in the VM, not just this
		// source.
		DriverManager.setLogWriter(out);
	}

	public void setLoginTimeout(int seconds)
	{
		DriverManager.setLoginTimeout(seconds);
	}

	public int getLoginTimeout()
	{
		return DriverManager.getLoginTimeout();
	}

	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}

	public <T> T unwrap(Class<T> iface) throws SQLException
	{
		// Only this object itself can be unwrapped, since it wraps no other data source.
		if (iface.isInstance(this))
			return iface.cast(this);
		throw new SQLException("Not a wrapper of " + iface.getName());
	}

	public boolean isWrapperFor(Class<?> iface)
	{
		return iface.isInstance(this);
	}
}
