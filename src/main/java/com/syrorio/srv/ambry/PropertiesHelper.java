package com.syrorio.srv.ambry;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.srv.daemon.DaemonProperties;
import com.syrorio.srv.sql.AgConnection;
import java.io.IOException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;

/**
 * The property set of a server stored in the webmaster (table AgServerProps). A set is named by
 * the server's cluster id (0 when not in a cluster) and server name ("_SHARED_" for the set a
 * cluster shares). A new set starts as a copy of the set (0, "_DEFAULT_").
 */
public class PropertiesHelper
{
	/**
	 * The default set is stored under cluster 0.
	 */
	public static final String DEFAULT_SET = "_DEFAULT_";

	/** The properties that always come from the local property file, never from the database. */
	private static final String[] g_localPropNames = {
		"com.syrorio.srv.http.webmaster", "com.syrorio.srv.host", "com.syrorio.srv.propfile",
		"com.syrorio.srv.enable.localprops", "com.syrorio.db.dbplatforms",
		"com.syrorio.orb.orbplatforms", "com.syrorio.srv.namespace", "com.syrorio.orb.orbkey",
		"Jdbc.URL", "Jdbc.URL.Attributes", "Jdbc.Driver", "Jdbc.LDSKey", "DB.Driver", "DB.User",
		"DB.Passwd",
		"com.syrorio.srv.port", "com.syrorio.srv.port_rt", "com.syrorio.srv.port_des",
		"com.syrorio.srv.port_admin", "com.syrorio.srv.http.listen", "com.syrorio.srv.http.listen_rt",
		"com.syrorio.srv.http.listen_des", "com.syrorio.srv.http.listen_admin",
		"com.syrorio.srv.https.port", "com.syrorio.srv.https.port_rsa_rt",
		"com.syrorio.srv.https.port_rsa_des", "com.syrorio.srv.https.port_rsa_admin",
		"com.syrorio.srv.https.dsa_port", "com.syrorio.srv.https.port_dsa_rt",
		"com.syrorio.srv.https.port_dsa_des", "com.syrorio.srv.https.port_dsa_admin",
		"com.syrorio.srv.https.listen_rsa", "com.syrorio.srv.https.listen_rsa_rt",
		"com.syrorio.srv.https.listen_rsa_des", "com.syrorio.srv.https.listen_rsa_admin",
		"com.syrorio.srv.https.listen_dsa", "com.syrorio.srv.https.listen_dsa_rt",
		"com.syrorio.srv.https.listen_dsa_des", "com.syrorio.srv.https.listen_dsa_admin",
		"com.syrorio.srv.https.accelerator", "com.syrorio.srv.https.accelerator.vendor",
		"com.syrorio.srv.https.accelerator.slot", "com.syrorio.srv.https.accelerator.pin"
	};

	private final int m_clusterID;
	private final String m_serverName;
	private final DaemonProperties m_props;

	private PropertiesHelper(int clusterID, String serverName, DaemonProperties props)
	{
		m_clusterID = clusterID;
		m_serverName = serverName;
		m_props = props;
	}

	/** The stored properties, named as stored (identifier.key). */
	public DaemonProperties getProperties()
	{
		return m_props;
	}

	/** The stored properties as metadata: a Property child (Name, Value) per property. */
	public AgMetaData getPropertiesMeta()
	{
		// ClusterID and Server go on the root; each property becomes a child.
		AgMetaData meta = new AgMetaData("Properties");
		meta.setValue("Server", m_serverName);
		meta.setValue("ClusterID", m_clusterID);
		for (Enumeration e = m_props.propertyNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			AgMetaData p = meta.addChild();
			p.setType("Property");
			p.setValue("Name", name);
			p.setValue("Value", m_props.getProperty(name));
		}
		return meta;
	}

	/** The property set of the server, made from the default set when it has none yet. */
	public static PropertiesHelper getPropertiesHelperMigrate(AgConnection conn, String serverName)
		throws SQLException, IOException
	{
		// The cluster is looked up in AgServer first; a server with no row uses 0.
		return getPropertiesHelper(conn, getClusterID(conn, serverName), serverName);
	}

	/** The property set of the server in the cluster, made from the default set when missing. */
	public static PropertiesHelper getPropertiesHelper(AgConnection conn, int clusterID,
		String serverName) throws SQLException, IOException
	{
		DaemonProperties props = read(conn, clusterID, serverName);
		// Empty means there are no rows, or only rows with null values, since read skips those.
		// The default set is copied by a single INSERT ... SELECT. If the default set is empty
		// too, the helper is returned empty.
		if (props.isEmpty()) {
			PreparedStatement st = conn.prepareStatement("INSERT INTO AgServerProps"
				+ " (ClusterID, ServerName, PropName, PropValue) SELECT ?, ?, PropName, PropValue"
				+ " FROM AgServerProps WHERE ClusterID=0 AND ServerName=?");
			try {
				st.setInt(1, clusterID);
				st.setString(2, serverName);
				st.setString(3, DEFAULT_SET);
				st.executeUpdate();
			} finally {
				st.close();
			}
			props = read(conn, clusterID, serverName);
		}
		return new PropertiesHelper(clusterID, serverName, props);
	}

	/** The property set of the server in the cluster, or null when it has none. */
	public static PropertiesHelper getExistingPropertiesHelper(AgConnection conn, int clusterID,
		String serverName) throws SQLException
	{
		DaemonProperties props = read(conn, clusterID, serverName);
		// null when the set has no rows with a non-null value.
		return props.isEmpty() ? null : new PropertiesHelper(clusterID, serverName, props);
	}

	/**
	 * The cluster the server (host or host:port, port 80 when left out) belongs to (AgServer),
	 * 0 when none.
	 */
	public static int getClusterID(AgConnection conn, String serverName) throws SQLException
	{
		String host = serverName;
		int port = 80;
		// Splits at the first colon. "Host:8080" gives host "host" and port 8080. A port that is
		// not a number, as in "host:abc", stays 80. Host names are compared in lower case on both
		// sides.
		int colon = serverName.indexOf(':');
		if (colon >= 0) {
			host = serverName.substring(0, colon);
			try {
				port = Integer.parseInt(serverName.substring(colon + 1));
			} catch (NumberFormatException e) {
			}
		}
		PreparedStatement st = conn.prepareStatement(
			"SELECT ClusterID FROM AgServer WHERE LOWER(ServerHost)=? AND ServerPort=?");
		try {
			st.setString(1, host.toLowerCase());
			st.setInt(2, port);
			ResultSet rs = st.executeQuery();
			// Only the first matching row counts. No row gives 0, the same as not being in a
			// cluster.
			return rs.next() ? rs.getInt(1) : 0;
		} finally {
			st.close();
		}
	}

	public static void deleteProperties(AgConnection conn, int clusterID, String serverName)
		throws SQLException
	{
		PreparedStatement st = conn.prepareStatement(
			"DELETE FROM AgServerProps WHERE ClusterID=? AND ServerName=?");
		try {
			st.setInt(1, clusterID);
			st.setString(2, serverName);
			st.executeUpdate();
		} finally {
			st.close();
		}
	}

	/** Stores one property (full name) of the server's set; a null value removes it. */
	public static void storeProperty(AgConnection conn, int clusterID, String serverName,
		String name, String value) throws SQLException
	{
		// Replaces by delete then insert, so this method leaves at most one row for the name.
		PreparedStatement st = conn.prepareStatement(
			"DELETE FROM AgServerProps WHERE ClusterID=? AND ServerName=? AND PropName=?");
		try {
			st.setInt(1, clusterID);
			st.setString(2, serverName);
			st.setString(3, name);
			st.executeUpdate();
		} finally {
			st.close();
		}
		// A null value stops after the delete, which removes the property.
		if (value == null)
			return;
		st = conn.prepareStatement("INSERT INTO AgServerProps (ClusterID, ServerName, PropName,"
			+ " PropValue) VALUES (?, ?, ?, ?)");
		try {
			st.setInt(1, clusterID);
			st.setString(2, serverName);
			st.setString(3, name);
			st.setString(4, value);
			st.executeUpdate();
		} finally {
			st.close();
		}
	}

	/** Deletes every property set of the cluster. */
	public static void dissolveCluster(AgConnection conn, int clusterID) throws SQLException
	{
		// Removes the sets of every server in the cluster, the shared set included. With clusterID
		// 0 it also removes the default set and the sets of servers outside any cluster.
		PreparedStatement st = conn.prepareStatement("DELETE FROM AgServerProps WHERE ClusterID=?");
		try {
			st.setInt(1, clusterID);
			st.executeUpdate();
		} finally {
			st.close();
		}
	}

	/** The keys (without server identifier) that are kept in the local property file. */
	public static String[] getLocalPropNames()
	{
		// Returns a clone, so callers cannot change the list.
		return (String[]) g_localPropNames.clone();
	}

	/** The local properties, with the stored ones added except for the local-only keys. */
	public static DaemonProperties mergeStoredAndLocalProperties(DaemonProperties stored,
		DaemonProperties local)
	{
		DaemonProperties merged = new DaemonProperties();
		// Starts from the local values. Stored values then override them, except for the
		// local-only keys.
		merged.setAllProperties(local);
		for (Enumeration e = stored.propertyNames(); e.hasMoreElements();) {
			String name = (String) e.nextElement();
			if (!isLocal(name))
				merged.put(name, stored.getProperty(name));
		}
		return merged;
	}

	private static boolean isLocal(String name)
	{
		for (int i = 0; i < g_localPropNames.length; i++) {
			String k = g_localPropNames[i];
			// A key matches itself or any name ending in "." plus the key, so "srv1.DB.User"
			// counts as local through "DB.User".
			if (name.equals(k) || name.endsWith("." + k))
				return true;
		}
		return false;
	}

	private static DaemonProperties read(AgConnection conn, int clusterID, String serverName)
		throws SQLException
	{
		DaemonProperties props = new DaemonProperties();
		PreparedStatement st = conn.prepareStatement("SELECT PropName, PropValue FROM AgServerProps"
			+ " WHERE ClusterID=? AND ServerName=?");
		try {
			st.setInt(1, clusterID);
			st.setString(2, serverName);
			ResultSet rs = st.executeQuery();
			while (rs.next()) {
				// Rows with a null value are skipped, so a set holding only nulls reads as empty.
				if (rs.getString(2) != null)
					props.put(rs.getString(1), rs.getString(2));
			}
		} finally {
			st.close();
		}
		return props;
	}
}
