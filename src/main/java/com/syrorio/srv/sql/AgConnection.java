package com.syrorio.srv.sql;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * A connection to a server database, with explicit transactions: outside startTransaction
 * every statement commits on its own.
 */
public class AgConnection
{
	/**
	 * Static, so one level applies to every connection.
	 */
	private static int g_debug = 0;

	private final Connection m_conn;

	public AgConnection(Connection conn) throws SQLException
	{
		m_conn = conn;
		// Forces auto-commit whatever the driver's default is, so statements outside
		// startTransaction commit one by one.
		m_conn.setAutoCommit(true);
	}

	/** SQL debug level (com.syrorio.srv.sql.debug): above 0 every statement is printed. */
	public static void setDebug(int level)
	{
		g_debug = level;
	}

	/** The JDBC connection underneath. */
	public Connection getConnection()
	{
		return m_conn;
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException
	{
		if (g_debug > 0)
			System.out.println("[SQL] " + sql);
		return m_conn.prepareStatement(sql);
	}

	public Statement createStatement() throws SQLException
	{
		return m_conn.createStatement();
	}

	public void startTransaction() throws SQLException
	{
		m_conn.setAutoCommit(false);
	}

	public void commitTransaction() throws SQLException
	{
		m_conn.commit();
		// Reached only after a successful commit. If commit throws, auto-commit stays off until
		// abortTransaction.
		m_conn.setAutoCommit(true);
	}

	public void abortTransaction() throws SQLException
	{
		try {
			m_conn.rollback();
		} finally {
			// Auto-commit is restored even when rollback throws.
			m_conn.setAutoCommit(true);
		}
	}

	public boolean isClosed() throws SQLException
	{
		return m_conn.isClosed();
	}

	public void close() throws SQLException
	{
		m_conn.close();
	}
}
