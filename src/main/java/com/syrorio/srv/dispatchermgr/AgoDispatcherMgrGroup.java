/*
 * Holds one dispatcher-manager group row from the AgDispatcherMgrGrp table together with an
 * in-memory table of its managers, and keeps the two in step. Static lookup methods read group
 * rows by name, by ID or all at once, build instances through the private constructor, and can
 * fill each instance's manager table from AgoDispatcherMgr.lookup. Instance methods add and remove
 * managers, writing to the database and to the table. getMetaData turns the group and its managers
 * into an AgMetaData tree. create inserts a new row and then re-reads it by name to learn its ID.
 */
package com.syrorio.srv.dispatchermgr;

import com.syrorio.db.api.DBNotSupportedException;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.rts.rtsutil.DBMisc;
import com.syrorio.srv.dbutil.PvDatabase;
import com.syrorio.srv.sql.AgConnection;

import java.io.IOException;
import java.net.MalformedURLException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * <code>AgoDispatcherMgrGroup</code> represents a group of dispatcher managers.
 */
public class AgoDispatcherMgrGroup
{
	public static final String s_TabDispatcherMgrGroup = "AgDispatcherMgrGrp";
	public static final String s_ColDPGroupID = "DPGroupID";
	public static final String s_ColDPGroupName = "DPGroupName";
	public static final String s_ColDateCreated = "DateCreated";
	public static final String s_ColLastModified = "LastModified";

	/**
	 * Parallel to g_colValues: create binds DPGroupName, DateCreated and LastModified to
	 * placeholders 1, 2 and 3 in this order. DPGroupID is not inserted, so create reads it back
	 * through lookupGroup.
	 */
	private static String g_colNames[] = { s_ColDPGroupName,
					s_ColDateCreated, s_ColLastModified };

	/**
	 * One placeholder per entry of g_colNames; both arrays must keep the same length and order.
	 */
	private static String g_colValues[] = { "?", "?", "?" };

	private int m_dpGroupID;
	private String m_dpGroupName;
	private Timestamp m_dateCreated;
	private Timestamp m_lastModified;
	/**
	 * Managers are keyed by the string used in add, or by whatever keys AgoDispatcherMgr.lookup
	 * returns. get and remove lowercase their key, and setDispatcherMgrs can replace the whole
	 * table.
	 */
	private Hashtable m_dispatcherMgrs = new Hashtable();


	private AgoDispatcherMgrGroup()
	{
		// do nothing
	}


	/**
	 * Both constructors are private, so groups are built only inside this class, from the values
	 * the static lookup methods read from a group row.
	 */
	private AgoDispatcherMgrGroup(int dpGroupID,
									String dpGroupName,
									Timestamp dateCreated,
									Timestamp lastModified)
	{
		m_dpGroupID = dpGroupID;
		m_dpGroupName = dpGroupName;
		m_dateCreated = dateCreated;
		m_lastModified = lastModified;
	}


	/**
	 * Add a dispatcher manager to this group
	 */
	public AgoDispatcherMgr add(AgConnection dbConn,
								String dpName,
								int dpPort,
								int dpHTTPPortRt,
								int dpHTTPPortDes,
								int dpHTTPPortAdmin,
								int dpHTTPSPortRt,
								int dpHTTPSPortDes,
								int dpHTTPSPortAdmin,
								int dpHTTPSDPortRt,
								int dpHTTPSDPortDes,
								int dpHTTPSDPortAdmin)
	throws SQLException
	{
		// The manager takes this group's ID. The database insert runs before the table entry is
		// added, so if insert throws SQLException the table is left unchanged.
		AgoDispatcherMgr dispatcherMgr =
			new AgoDispatcherMgr(m_dpGroupID,
								dpName,
								dpPort,
								dpHTTPPortRt,
								dpHTTPPortDes,
								dpHTTPPortAdmin,
								dpHTTPSPortRt,
								dpHTTPSPortDes,
								dpHTTPSPortAdmin,
								dpHTTPSDPortRt,
								dpHTTPSDPortDes,
								dpHTTPSDPortAdmin);

		dispatcherMgr.insert(dbConn);

		// get and remove find this entry only if getName() equals their lowercased key.
		m_dispatcherMgrs.put(dispatcherMgr.getName(), dispatcherMgr);
		return dispatcherMgr;
	}


	public AgoDispatcherMgr get(String dpName)
	{
		// Lowercases the name, so "HostA" and "hosta" find the same entry; a null name throws
		// NullPointerException.
		return (AgoDispatcherMgr)m_dispatcherMgrs.get(dpName.toLowerCase());
	}

	public AgoDispatcherMgr get(String dpName, int dpPort)
	{
		// Builds a composite key of the lowercased name, a colon and the port, e.g. ("HostA",
		// 9000) looks up "hosta:9000".
		StringBuffer buf = new StringBuffer(dpName.toLowerCase());
		buf.append(":");
		buf.append(dpPort);
		return (AgoDispatcherMgr)m_dispatcherMgrs.get(buf.toString());
	}


	/**
	 * Removes a dispatcher manager from this group
	 */
	public AgoDispatcherMgr remove(AgConnection dbConn,
									String dpName)
	throws SQLException, RemoteException, IOException
	{
		// The entry leaves the table before the database delete runs, so if delete throws, the
		// manager is already gone from this group in memory. When no entry matches, null is
		// returned and the database is not touched.
		AgoDispatcherMgr dispatcherMgr = (AgoDispatcherMgr)
										m_dispatcherMgrs.remove(dpName.toLowerCase());
		if (null != dispatcherMgr)
		{
			dispatcherMgr.delete(dbConn);
		}
		return dispatcherMgr;
	}

	// removes a dispatcher manager from this group
	public AgoDispatcherMgr remove(AgConnection dbConn,
									String dpName,
									int dpPort)
	throws SQLException, RemoteException, IOException
	{
		// Uses the same composite key as get(String, int); the one-argument remove lowercases it
		// again, which leaves "hosta:9000" unchanged.
		StringBuffer buf = new StringBuffer(dpName.toLowerCase());
		buf.append(":");
		buf.append(dpPort);
		return remove(dbConn, buf.toString());
	}


	private void setLastModified()
	{
		m_lastModified = DBMisc.getTimeStamp(null);
	}

	private void setLastModified(Timestamp lastModified)
	{
		m_lastModified = lastModified;
	}

	private void setDispatcherMgrs(Hashtable dispatcherMgrs)
	{
		// Replaces the table by reference instead of merging into it.
		m_dispatcherMgrs = dispatcherMgrs;
	}


	/**
	 * get the number of Dispatcher Managers associated with this group
	 */
	public int getSize()
	{
		return m_dispatcherMgrs.size();
	}

	/**
	 * get the dispatcher group's id as stored in the database
	 */
	public int getGroupID()
	{
		return m_dpGroupID;
	}

	/**
	 * get the name of this group
	 */
	public String getGroupName()
	{
		return m_dpGroupName;
	}


	private static final String s_DELETE_GROUP =
		"DELETE FROM AgDispatcherMgrGrp WHERE DPGroupID=?";

	private static final String s_DELETE_DISPATCHER_MGRS =
		"DELETE FROM AgDispatcherMgr WHERE DPGroupID=?";

	/**
	 * Removes the group row and every manager row with the same DPGroupID in one transaction,
	 * without touching any loaded instance's table.
	 */
	public static void delete(AgConnection dbConn, int groupID)
	throws SQLException
	{
		PreparedStatement dbStmt = null;
		// Stays true until the commit succeeds, so an SQLException from either statement or from
		// the commit makes the finally block abort the transaction.
		boolean abort = true;

		dbConn.startTransaction();
		try
		{
			// delete the group:
			dbStmt = dbConn.prepareStatement(s_DELETE_GROUP);
			dbStmt.setInt(1, groupID);
			dbStmt.executeUpdate();	// ignore status
			dbStmt.close();

			// delete the managers associated with the group:
			dbStmt = dbConn.prepareStatement(s_DELETE_DISPATCHER_MGRS);
			dbStmt.setInt(1, groupID);
			dbStmt.executeUpdate();	// ignore status
			dbStmt.close();
			// Cleared after the second close so the finally block does not close it again on the
			// normal path.
			dbStmt = null;

			dbConn.commitTransaction();
			abort = false;
		}
		finally
		{
			if (null != dbStmt)
			{
				dbStmt.close();
			}
			if (abort)
			{
				dbConn.abortTransaction();
			}
		}
	}


	/**
	 * Get all Dispatcher Managers configured in this group
	 */
	public Enumeration getDispatcherMgrs()
	{
		return m_dispatcherMgrs.elements();
	}

	/**
	 * Get the names of all Dispatcher Managers configured in this
	 * group
	 */
	public Enumeration getDispatcherMgrNames()
	{
		return m_dispatcherMgrs.keys();
	}


	public AgMetaData getMetaData()
	{
		AgMetaData dmgrGroup;
		// Locks the manager table while enumerating it; the group's header properties are set
		// inside the same lock.
		synchronized (m_dispatcherMgrs)
		{
			Integer ID = new Integer(m_dpGroupID);

			dmgrGroup = new AgMetaData("DispatcherGroup");
			dmgrGroup.setProperty("Name", m_dpGroupName);
			dmgrGroup.setProperty("Id", ID);
			dmgrGroup.setProperty("DateCreated", m_dateCreated.toString());
			dmgrGroup.setProperty("LastModified", m_lastModified.toString());

			Enumeration e = m_dispatcherMgrs.elements();
			while (e.hasMoreElements())
			{
				AgoDispatcherMgr dmgr = (AgoDispatcherMgr)e.nextElement();
				AgMetaData dmgrMeta = new AgMetaData("DispatcherMgr");
				dmgrMeta.setProperty("Name", dmgr.getName());
				// Each manager child carries the group's ID, not an ID of its own.
				dmgrMeta.setProperty("Id", ID);
				dmgrMeta.setProperty("Host", dmgr.getHost());
				dmgrMeta.setProperty("Port", new Integer(dmgr.getPort()));
				dmgrMeta.setProperty("HTTPPortRuntime", new Integer(dmgr.getHttpPortRt()));
				dmgrMeta.setProperty("HTTPPortDesign", new Integer(dmgr.getHttpPortDes()));
				dmgrMeta.setProperty("HTTPPortAdministration", new Integer(dmgr.getHttpPortAdmin()));
				dmgrMeta.setProperty("HTTPSPortRuntime", new Integer(dmgr.getHttpsPortRsaRt()));
				dmgrMeta.setProperty("HTTPSPortDesign", new Integer(dmgr.getHttpsPortRsaDes()));
				dmgrMeta.setProperty("HTTPSPortAdministration", new Integer(dmgr.getHttpsPortRsaAdmin()));
				dmgrMeta.setProperty("HTTPSDPortRuntime", new Integer(dmgr.getHttpsPortDsaRt()));
				dmgrMeta.setProperty("HTTPSDPortDesign", new Integer(dmgr.getHttpsPortDsaDes()));
				dmgrMeta.setProperty("HTTPSDPortAdministration", new Integer(dmgr.getHttpsPortDsaAdmin()));

				// Each manager becomes a child appended in the table's enumeration order, which a
				// Hashtable does not fix.
				dmgrGroup.appendTail(dmgrMeta);
			}
		}
		return dmgrGroup;
	}



	/**
	 * Returns the first row matching the exact name, or null when none does. The name passed in is
	 * stored as the group name instead of being read back.
	 */
	private static AgoDispatcherMgrGroup lookupGroup(AgConnection dbConn, String dpGroupName)
	throws SQLException
	{
		ResultSet rs = null;
		PreparedStatement dbStmt;
		AgoDispatcherMgrGroup dpGroup = null;

		dbStmt = dbConn.prepareStatement(s_GET_DPGROUP);
		try
		{
			dbStmt.setString(1, dpGroupName);
			rs = dbStmt.executeQuery();

			if (rs.next())
			{
				// Column positions follow the SELECT list of s_GET_DPGROUP: ID, creation time,
				// last-modified time.
				int id = rs.getInt(1);
				Timestamp creation = rs.getTimestamp(2);
				Timestamp lastMod = rs.getTimestamp(3);
				dpGroup = new AgoDispatcherMgrGroup(id, dpGroupName, creation, lastMod);
			}
		}
		finally
		{
			if (null != rs)
			{
				rs.close();
			}
			if (null != dbStmt)
			{
				dbStmt.close();
			}
		}
		return dpGroup;
	}


	private static final String s_GET_DPGROUP =
		"SELECT DPGroupID, DateCreated, LastModified FROM AgDispatcherMgrGrp " +
		"WHERE DPGroupName=?";

	private static final String s_GET_DPGROUP_BY_ID =
		"SELECT DPGroupName, DateCreated, LastModified FROM AgDispatcherMgrGrp " +
		"WHERE DPGroupID=?";

	/**
	 * Follows the same pattern as lookupGroup but is keyed by ID and takes the name from the row;
	 * returns null when no row has that ID.
	 */
	public static AgoDispatcherMgrGroup lookupGroupByID(AgConnection dbConn, int id)
	throws SQLException
	{
		ResultSet rs = null;
		PreparedStatement dbStmt;
		AgoDispatcherMgrGroup dpGroup = null;

		dbStmt = dbConn.prepareStatement(s_GET_DPGROUP_BY_ID);
		try
		{
			dbStmt.setInt(1, id);
			rs = dbStmt.executeQuery();

			if (rs.next())
			{
				String name = rs.getString(1);
				Timestamp creation = rs.getTimestamp(2);
				Timestamp lastMod = rs.getTimestamp(3);
				dpGroup = new AgoDispatcherMgrGroup(id, name, creation, lastMod);
			}
		}
		finally
		{
			if (null != rs)
			{
				rs.close();
			}
			if (null != dbStmt)
			{
				dbStmt.close();
			}
		}
		return dpGroup;
	}


	private static final String s_GET_ALL_DISPATCHERMGR_GROUPS =
			"SELECT DPGroupID, DPGroupName, DateCreated, LastModified FROM AgDispatcherMgrGrp";

	/**
	 * Creates a table of all the dispatcher manager groups
	 * configured.  If getDispatcherMgrs is true, then dispatcher
	 * managers configured for each group are retrieved and
	 * associated with the group.
	 */
	public static Hashtable lookup(AgConnection dbConn, boolean getDispatcherMgrs)
	throws SQLException
	{
		// Keyed by group name exactly as stored; if two rows share a name, the later row read
		// replaces the earlier one.
		Hashtable ht = new Hashtable();
		ResultSet rs = null;
		Statement dbStmt = dbConn.createStatement();

		try
		{
			rs = dbStmt.executeQuery(s_GET_ALL_DISPATCHERMGR_GROUPS);
			while (rs.next())
			{
				int id = rs.getInt(1);
				String name = rs.getString(2);
				Timestamp creation = rs.getTimestamp(3);
				Timestamp lastMod = rs.getTimestamp(4);
				AgoDispatcherMgrGroup group = new AgoDispatcherMgrGroup(id, name, creation, lastMod);
				ht.put(name, group);
			}
		}
		finally
		{
			if (null != rs)
			{
				rs.close();
			}
			dbStmt.close();
		}

		// When managers are not requested, each group keeps the empty table it was built with.
		if (!getDispatcherMgrs)
			return ht;

		Enumeration e = ht.elements();
		while (e.hasMoreElements())
		{
			AgoDispatcherMgrGroup group = (AgoDispatcherMgrGroup)e.nextElement();
			// Runs one manager query per group. A group with no managers keeps its own empty table
			// instead of the returned one.
			Hashtable dmgrs = AgoDispatcherMgr.lookup(dbConn, group.getGroupID());
			if (dmgrs.size() > 0)
			{
				group.setDispatcherMgrs(dmgrs);
			}
		}
		return ht;
	}


	/**
	 * Lookup a single dispatcher manager group and its associated
	 * dispatcher managers (if applicable)
	 */
	public static AgoDispatcherMgrGroup lookup(AgConnection dbConn, String dpGroupName)
	throws SQLException, RemoteException, MalformedURLException,
			NotBoundException, IOException
	{
		// Returns null without a manager query when no group has this name.
		AgoDispatcherMgrGroup dpGroup = lookupGroup(dbConn, dpGroupName);
		if (null != dpGroup)
		{
			Hashtable ht = AgoDispatcherMgr.lookup(dbConn, dpGroup.getGroupID());
			if (ht.size() > 0)
			{
				dpGroup.setDispatcherMgrs(ht);
			}
		}
		return dpGroup;
	}


	/**
	 * Create a new group.
	 */
	public static AgoDispatcherMgrGroup create(AgConnection dbConn, String dpGroupName,
												AgMetaData tableMeta)
	throws SQLException, DBNotSupportedException, InstantiationException, IllegalAccessException,
			MalformedMetaDataException
	{
		AgoDispatcherMgrGroup dpGroup = null;

		// The insert covers only the three columns in g_colNames, so placeholders 1 to 3 are the
		// name, the creation time and the last-modified time.
		String insertSyntax = PvDatabase.generateInsert(dbConn, g_colNames, g_colValues, tableMeta);
		PreparedStatement dbStmt = dbConn.prepareStatement(insertSyntax);
		try
		{
			// A new group gets the same timestamp for its creation and last-modified times.
			Timestamp now = DBMisc.getTimeStamp(null);
			dbStmt.setString(1, dpGroupName);
			dbStmt.setTimestamp(2, now);
			dbStmt.setTimestamp(3, now);

			// Only an update count of exactly 1 leads to the read-back; any other count leaves the
			// result null.
			if (1 == dbStmt.executeUpdate())
			{
				// Re-reading by name supplies the DPGroupID, which the insert did not set here.
				dpGroup = lookupGroup(dbConn, dpGroupName);
			}
		}
		finally
		{
			if (null != dbStmt)
			{
				dbStmt.close();
			}
		}
		return dpGroup;
	}


	/**
	 * Prints the name-lookup query text to standard output without touching a database.
	 */
	public static void main(String[] args)
	{
		System.out.println("==> : " + s_GET_DPGROUP);
	}
}
