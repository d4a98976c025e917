package com.syrorio.srv.ambry;

import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.dbutil.MalformedDBEnvException;
import com.syrorio.srv.dbutil.dbEnv;
import com.syrorio.srv.sql.AgConnection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The databases the server serves (webbases). The webmaster is started first; the databases it
 * lists in AgDatabase are started on their first lookup.
 */
public class AgWebbaseMgr
{
	/**
	 * The one manager of the process; the private constructor keeps it that way.
	 */
	private static final AgWebbaseMgr g_mgr = new AgWebbaseMgr();
	private static AgiSession g_session = null;

	private final Hashtable m_webbases = new Hashtable();
	private AmbryWebbase m_webmaster = null;
	private int m_minConnections = 1;
	private int m_maxConnections = 2;

	private AgWebbaseMgr()
	{
	}

	public static AgWebbaseMgr getWebbaseMgr()
	{
		return g_mgr;
	}

	/** The session database work runs under when no user's session is at hand. */
	public static void setSession(AgiSession session)
	{
		g_session = session;
	}

	/**
	 * Starts the webmaster database of env, then the named databases it lists (null for none);
	 * every pool holds min to max connections. The stored server properties are not needed here.
	 */
	public AmbryWebbase startWebbases(dbEnv env, String[] names, int minConnections,
		int maxConnections, PropertiesHelper storedProps)
		throws DBXFailedToConnect, DBXFailedInitialization
	{
		m_minConnections = minConnections;
		m_maxConnections = maxConnections;
		// The webmaster connects before the lock is taken. Lookups made meanwhile still see no
		// webmaster and fail.
		AmbryWebbase wm = new AmbryWebbase(env, true, minConnections, maxConnections);
		synchronized (this) {
			m_webmaster = wm;
			m_webbases.put(env.getName(), wm);
		}
		// Each name is started through lookup. The first unknown or unreachable name throws, and
		// the names before it stay started.
		for (int i = 0; names != null && i < names.length; i++)
			lookup(names[i]);
		return wm;
	}

	public AmbryWebbase getWebmaster()
	{
		return m_webmaster;
	}

	/** The started database of this name, or null. */
	public AmbryWebbase getWebbase(String name)
	{
		return (AmbryWebbase) m_webbases.get(name);
	}

	/** The names of the started databases. */
	public Enumeration getDBNames()
	{
		return m_webbases.keys();
	}

	/** The started databases (AmbryWebbase). */
	public Enumeration getDatabases()
	{
		return m_webbases.elements();
	}

	/** The database of this name, started now if the webmaster lists it in AgDatabase. */
	public static AmbryWebbase lookup(String name) throws DBXFailedToConnect, DBXFailedInitialization
	{
		return g_mgr.lookup0(name);
	}

	/**
	 * Synchronized, so two first lookups of one name start a single webbase. The connect runs
	 * under the lock, so other lookups wait for it.
	 */
	private synchronized AmbryWebbase lookup0(String name)
		throws DBXFailedToConnect, DBXFailedInitialization
	{
		AmbryWebbase wb = getWebbase(name);
		if (wb != null)
			return wb;
		if (m_webmaster == null)
			throw new DBXFailedInitialization("The server databases are not started");
		// Pool sizes are those given to the last startWebbases.
		wb = new AmbryWebbase(getDBEnv(name), false, m_minConnections, m_maxConnections);
		m_webbases.put(name, wb);
		return wb;
	}

	/**
	 * Connection details come from the webmaster's AgDatabase table. An unknown name gives
	 * DBXFailedInitialization and an SQL error gives DBXFailedToConnect. The connection is always
	 * given back, and a null one is ignored.
	 */
	private dbEnv getDBEnv(String name) throws DBXFailedToConnect, DBXFailedInitialization
	{
		AgConnection conn = null;
		try {
			conn = m_webmaster.getConnection();
			PreparedStatement st = conn.prepareStatement(
				"SELECT JdbcURL, DBUser, DBPasswd FROM AgDatabase WHERE DBName=?");
			try {
				st.setString(1, name);
				ResultSet rs = st.executeQuery();
				if (!rs.next())
					throw new DBXFailedInitialization("Unknown database " + name);
				return dbEnv.create(name, rs.getString(2), rs.getString(3), null, rs.getString(1),
					null, null);
			} finally {
				st.close();
			}
		} catch (SQLException x) {
			throw new DBXFailedToConnect("Cannot read the database list: " + x.getMessage(), x);
		} catch (MalformedDBEnvException x) {
			throw new DBXFailedInitialization(x.getMessage(), x);
		} finally {
			m_webmaster.releaseConnection(conn);
		}
	}

	/**
	 * After this, lookup throws until startWebbases runs again.
	 */
	public synchronized void closeAllWebbases()
	{
		for (Enumeration e = m_webbases.elements(); e.hasMoreElements();)
			((AmbryWebbase) e.nextElement()).close();
		m_webbases.clear();
		m_webmaster = null;
	}
}
