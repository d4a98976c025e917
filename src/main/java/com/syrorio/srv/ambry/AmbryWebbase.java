package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgTimerManager;
import com.syrorio.srv.dbutil.dbEnv;
import com.syrorio.srv.ejb.AgoEJBContainer;
import com.syrorio.srv.ejb2.base.AgoEJB2Container;
import com.syrorio.srv.resources.HTTPResource;
import com.syrorio.srv.sql.AgConnection;
import com.syrorio.srv.sql.AgConnectionFactory;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A database served by the server (a webbase): a pool of connections to it, its identity
 * (table AgWebbaseInfo), its logs, and the server objects bound to it. The webmaster is the
 * webbase holding the server's own tables.
 */
public class AmbryWebbase
{
	/** Where the server's schema is kept, next to this class. */
	static final String SCHEMA = "schema.sql";

	/**
	 * These settings are shared by every webbase in the process.
	 */
	private static int g_dbconnDebug = 0;
	private static int g_resultMaxRows = -1;
	private static int g_resultTimeout = 0;
	private static AgTimerManager g_resultTM = null;

	private final String m_name;
	private final dbEnv m_env;
	private final boolean m_isWebmaster;
	private final int m_maxConnections;
	/**
	 * Stack of idle connections. m_open counts the idle connections plus those in use.
	 */
	private final Vector m_idle = new Vector();
	private int m_open = 0;
	private int m_defaultObject;
	private String m_uuid;
	private HTTPResource m_root;
	private AgoEJBContainer m_ejbContainer;
	private AgoEJB2Container m_ejb2Container;

	/** Connects (min connections are opened) and reads the webbase identity. */
	AmbryWebbase(dbEnv env, boolean isWebmaster, int minConnections, int maxConnections)
		throws DBXFailedToConnect, DBXFailedInitialization
	{
		m_name = env.getName();
		m_env = env;
		m_isWebmaster = isWebmaster;
		// The maximum is at least the minimum and at least 1. For example, min 5 and max 2 gives
		// 5.
		m_maxConnections = Math.max(1, Math.max(minConnections, maxConnections));
		AgConnection conn = null;
		try {
			// At least one connection is opened, even with a minimum of 0.
			for (int i = 0; i < Math.max(1, minConnections); i++) {
				conn = AgConnectionFactory.create(env, false);
				m_open++;
				m_idle.addElement(conn);
			}
		} catch (SQLException x) {
			// Closes the connections opened so far. The one whose create threw was never counted.
			close();
			throw new DBXFailedToConnect("Cannot connect to database " + m_name + ": " + x.getMessage(), x);
		}
		SQLException failure = null;
		boolean found = false;
		try {
			conn = getConnection0();
			Statement st = conn.createStatement();
			try {
				// Only the first row is read. An empty table or a failed query leaves found false.
				ResultSet rs = st.executeQuery("SELECT WebbaseUUID, DefaultObject FROM AgWebbaseInfo");
				if (rs.next()) {
					m_uuid = rs.getString(1);
					m_defaultObject = rs.getInt(2);
					found = true;
				}
			} finally {
				st.close();
			}
		} catch (SQLException x) {
			failure = x;
		} finally {
			releaseConnection(conn);
		}
		if (!found) {
			// The pool is closed before throwing. The SQL error, if there was one, becomes the
			// cause.
			close();
			throw new DBXFailedInitialization("Database " + m_name + " is not set up for the server"
				+ " (no AgWebbaseInfo row)" + (failure == null ? "" : ": " + failure.getMessage()), failure);
		}
	}

	// ---- process-wide settings

	/** SQL debug level: above 0 every statement is printed. */
	public static void setSQLDebug(int level)
	{
		AgConnection.setDebug(level);
	}

	/** Connection debug level: above 0 every connection taken and given back is printed. */
	public static void setDBConnDebug(int level)
	{
		g_dbconnDebug = level;
	}

	/** Most rows a query result returns to a client; -1 for no limit. */
	public static void setResultMaxRows(int rows)
	{
		g_resultMaxRows = rows;
	}

	public static int getResultMaxRows()
	{
		return g_resultMaxRows;
	}

	/** Seconds a query result is kept for its client; 0 for no limit. */
	public static void setResultTimeout(int seconds)
	{
		g_resultTimeout = seconds;
	}

	public static int getResultTimeout()
	{
		return g_resultTimeout;
	}

	/** The timer manager that times results out, or null. */
	public static void setResultTM(AgTimerManager tm)
	{
		g_resultTM = tm;
	}

	// ---- identity

	public String getDBName()
	{
		return m_name;
	}

	/** The id of the root object of the webbase's resource store. */
	public int getDefaultObject()
	{
		return m_defaultObject;
	}

	public String getUUID()
	{
		return m_uuid;
	}

	public void setRootResource(HTTPResource root)
	{
		m_root = root;
	}

	public HTTPResource getRootResource()
	{
		return m_root;
	}

	public void setEJBContainer(AgoEJBContainer container)
	{
		m_ejbContainer = container;
	}

	public void setEJB2Container(AgoEJB2Container container)
	{
		m_ejb2Container = container;
	}

	// ---- connection pool

	/** A pooled connection; waits while all max connections are in use. */
	public AgConnection getConnection() throws SQLException
	{
		AgConnection conn = getConnection0();
		if (g_dbconnDebug > 0)
			System.out.println("[DBCONN] " + m_name + ": take " + conn + " (" + m_open + " open)");
		return conn;
	}

	private synchronized AgConnection getConnection0() throws SQLException
	{
		// Waits only when nothing is idle and the maximum is open. Release, closeIdleConnections
		// and pingConnections all call notifyAll.
		while (m_idle.isEmpty() && m_open >= m_maxConnections) {
			try {
				wait();
			} catch (InterruptedException e) {
				throw new SQLException("Interrupted while waiting for a connection to " + m_name);
			}
		}
		if (!m_idle.isEmpty()) {
			// Takes the last one, so the most recently returned connection is reused first.
			AgConnection conn = (AgConnection) m_idle.remove(m_idle.size() - 1);
			return conn;
		}
		// Created under the lock. If create throws, nothing is counted.
		AgConnection conn = AgConnectionFactory.create(m_env, false);
		m_open++;
		return conn;
	}

	/** Gives a connection back to the pool; null is ignored. An open transaction is rolled back. */
	public void releaseConnection(AgConnection conn)
	{
		if (conn == null)
			return;
		if (g_dbconnDebug > 0)
			System.out.println("[DBCONN] " + m_name + ": give back " + conn);
		boolean usable;
		try {
			// A closed connection, or one that fails this check, is dropped, which frees its slot
			// for a new one.
			usable = !conn.isClosed();
			// Rolls back when autocommit is off, so the next taker does not inherit uncommitted
			// work.
			if (usable && !conn.getConnection().getAutoCommit())
				conn.abortTransaction();
		} catch (SQLException e) {
			usable = false;
		}
		synchronized (this) {
			if (usable)
				m_idle.addElement(conn);
			else
				m_open--;
			// Wakes the waiters in both cases, since either a connection is idle or a slot is
			// free.
			notifyAll();
		}
	}

	/** Closes the connections nobody uses now. */
	public void closeIdleConnections()
	{
		Vector idle;
		synchronized (this) {
			// Copied and emptied under the lock. Closing happens outside it, so takers do not wait
			// on slow closes, and close errors are ignored.
			idle = (Vector) m_idle.clone();
			m_idle.removeAllElements();
			m_open -= idle.size();
			notifyAll();
		}
		for (int i = 0; i < idle.size(); i++) {
			try {
				((AgConnection) idle.elementAt(i)).close();
			} catch (SQLException e) {
			}
		}
	}

	/** Drops the idle connections that no longer answer. */
	void pingConnections()
	{
		Vector idle;
		synchronized (this) {
			// Checks a copy outside the lock. isValid may wait up to 10 seconds for each
			// connection.
			idle = (Vector) m_idle.clone();
		}
		for (int i = 0; i < idle.size(); i++) {
			AgConnection conn = (AgConnection) idle.elementAt(i);
			boolean alive;
			try {
				alive = conn.getConnection().isValid(10);
			} catch (SQLException e) {
				alive = false;
			}
			if (!alive) {
				synchronized (this) {
					// m_open drops only if the connection was still idle.
					if (m_idle.removeElement(conn))
						m_open--;
					notifyAll();
				}
				try {
					conn.close();
				} catch (SQLException e) {
				}
			}
		}
	}

	/** Closes the idle connections; connections in use close when given back. */
	void close()
	{
		closeIdleConnections();
	}

	public synchronized void dumpConnectionPools(PrintStream ps)
	{
		ps.println(m_name + ": " + m_open + " connections open, " + m_idle.size() + " idle, max "
			+ m_maxConnections);
	}

	// ---- databases and schema

	/** The names of the served databases (the webmaster and the AgDatabase rows), or null. */
	public Enumeration enumerateNames()
	{
		Vector names = new Vector();
		// The webmaster lists itself first, then the AgDatabase rows in name order. On an SQL
		// error the whole result is null.
		if (m_isWebmaster)
			names.addElement(m_name);
		AgConnection conn = null;
		try {
			conn = getConnection();
			Statement st = conn.createStatement();
			try {
				ResultSet rs = st.executeQuery("SELECT DBName FROM AgDatabase ORDER BY DBName");
				while (rs.next())
					names.addElement(rs.getString(1));
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			return null;
		} finally {
			releaseConnection(conn);
		}
		return names.elements();
	}

	/** Checks that every table of the server schema exists in this database. */
	public void checkDBSchema() throws IOException, SQLException, AmbryException
	{
		Vector missing = new Vector();
		AgConnection conn = getConnection();
		try {
			Enumeration tables = getSchemaTables().elements();
			while (tables.hasMoreElements()) {
				String table = (String) tables.nextElement();
				Statement st = conn.createStatement();
				try {
					// WHERE 1=0 returns no rows, so this only tests that the table can be queried.
					// Any SQL error counts the table as missing.
					st.executeQuery("SELECT * FROM " + table + " WHERE 1=0").close();
				} catch (SQLException e) {
					missing.addElement(table);
				} finally {
					st.close();
				}
			}
		} finally {
			releaseConnection(conn);
		}
		if (!missing.isEmpty())
			throw new AmbryException("Database " + m_name + " lacks the tables " + missing);
	}

	/** The tables the schema file creates. */
	static Vector getSchemaTables() throws IOException
	{
		// The resource is resolved relative to this class's package.
		InputStream in = AmbryWebbase.class.getResourceAsStream(SCHEMA);
		if (in == null)
			throw new IOException("The server schema " + SCHEMA + " is missing");
		Vector tables = new Vector();
		BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
		try {
			for (String line; (line = r.readLine()) != null;) {
				String t = line.trim();
				// The prefix is matched without regard to case and is 13 characters long, so the
				// name must be on the same line. The name is the leading run of letters, digits
				// and underscores, so "create table AgServer (" gives "AgServer". A name starting
				// with any other character gives an empty string.
				if (t.regionMatches(true, 0, "CREATE TABLE ", 0, 13)) {
					t = t.substring(13).trim();
					int end = 0;
					while (end < t.length() && (Character.isLetterOrDigit(t.charAt(end)) || t.charAt(end) == '_'))
						end++;
					tables.addElement(t.substring(0, end));
				}
			}
		} finally {
			r.close();
		}
		return tables;
	}

	// ---- logs

	/** Adds a row to the access log (AgAccessLog). */
	public void logMsg(Timestamp time, String user, int tzHours, String ident, String host,
		String method, String url, String version, int status, int bytes, String referer)
		throws SQLException
	{
		AgConnection conn = getConnection();
		try {
			PreparedStatement st = conn.prepareStatement("INSERT INTO AgAccessLog (LogTime, UserName,"
				+ " TZOffset, Ident, HostAddr, Method, URL, Version, Status, Bytes, Referer)"
				+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			try {
				st.setTimestamp(1, time);
				st.setString(2, user);
				st.setInt(3, tzHours);
				st.setString(4, ident);
				st.setString(5, host);
				st.setString(6, method);
				st.setString(7, url);
				st.setString(8, version);
				st.setInt(9, status);
				st.setInt(10, bytes);
				st.setString(11, referer);
				st.executeUpdate();
			} finally {
				st.close();
			}
		} finally {
			releaseConnection(conn);
		}
	}

	/** Adds a row to the error log (AgErrorLog). */
	public void logErrorMsg(Timestamp time, String msg) throws SQLException
	{
		log("AgErrorLog", time, msg);
	}

	/** Adds a row to the trace log (AgTraceLog). */
	public void logTraceMsg(String msg) throws SQLException
	{
		log("AgTraceLog", new Timestamp(System.currentTimeMillis()), msg);
	}

	private void log(String table, Timestamp time, String msg) throws SQLException
	{
		AgConnection conn = getConnection();
		try {
			// The table name is concatenated into the SQL; only the fixed names from logErrorMsg
			// and logTraceMsg reach here.
			PreparedStatement st = conn.prepareStatement("INSERT INTO " + table
				+ " (LogTime, Message) VALUES (?, ?)");
			try {
				st.setTimestamp(1, time);
				st.setString(2, msg);
				st.executeUpdate();
			} finally {
				st.close();
			}
		} finally {
			releaseConnection(conn);
		}
	}
}
