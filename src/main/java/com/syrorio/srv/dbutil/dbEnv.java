package com.syrorio.srv.dbutil;

import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * How to reach one database: its name (catalog), login, logical data source key, JDBC URL and
 * extra connection attributes ("name=value;name=value").
 */
public class dbEnv
{
	private final String m_name;
	private final String m_user;
	private final String m_passwd;
	private final String m_ldsKey;
	private final String m_jdbcURL;
	private final String m_dbDriver;
	private final String m_jdbcURLAttr;

	private dbEnv(String name, String user, String passwd, String ldsKey, String jdbcURL,
		String dbDriver, String jdbcURLAttr)
	{
		m_name = name;
		m_user = user;
		m_passwd = passwd;
		m_ldsKey = ldsKey;
		m_jdbcURL = jdbcURL;
		m_dbDriver = dbDriver;
		m_jdbcURLAttr = jdbcURLAttr;
	}

	/** The name, user and JDBC URL are required. */
	public static dbEnv create(String name, String user, String passwd, String ldsKey,
		String jdbcURL, String dbDriver, String jdbcURLAttr) throws MalformedDBEnvException
	{
		// The password, data source key, driver and attributes may be null.
		if (name == null || user == null || jdbcURL == null)
			throw new MalformedDBEnvException("database " + name
				+ ": the name, user and JDBC URL must all be given");
		return new dbEnv(name, user, passwd, ldsKey, jdbcURL, dbDriver, jdbcURLAttr);
	}

	public String getName()
	{
		return m_name;
	}

	public String getJdbcURL()
	{
		return m_jdbcURL;
	}

	public String getJdbcURLAttributes()
	{
		return m_jdbcURLAttr;
	}

	/** The class of the registered JDBC driver that accepts the URL, or null. */
	public String getJdbcDriver()
	{
		try {
			// Asks DriverManager on each call, so the answer depends on which drivers are
			// registered at that moment, not on m_dbDriver.
			Driver d = DriverManager.getDriver(m_jdbcURL);
			return d.getClass().getName();
		} catch (SQLException e) {
			return null;
		}
	}

	public String getLogicalDataSourceKey()
	{
		return m_ldsKey;
	}

	public String getDBDriver()
	{
		return m_dbDriver;
	}

	/** The login and the URL attributes, as JDBC connection properties. */
	public Properties getConnectionProperties()
	{
		Properties p = new Properties();
		if (m_jdbcURLAttr != null) {
			StringTokenizer st = new StringTokenizer(m_jdbcURLAttr, ";");
			while (st.hasMoreTokens()) {
				String a = st.nextToken();
				int eq = a.indexOf('=');
				// Items without '=' or with an empty name are skipped, e.g. "ssl=true; timeout =
				// 30;bad" gives ssl=true and timeout=30.
				if (eq > 0)
					p.setProperty(a.substring(0, eq).trim(), a.substring(eq + 1).trim());
			}
		}
		// Set after the attributes, so the login given overrides user and password in the
		// attribute string: user always, password only when given.
		p.setProperty("user", m_user);
		if (m_passwd != null)
			p.setProperty("password", m_passwd);
		return p;
	}
}
