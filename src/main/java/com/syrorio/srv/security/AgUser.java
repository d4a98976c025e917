/*
 * Represents a server user as a principal whose groups are read from the database on demand:
 * enumerateGroups joins AgGroup, AgGroupMember and AgUser on this user's name, realm and
 * authority, and builds one AgGroup per matching row.
 */
package com.syrorio.srv.security;

import com.syrorio.srv.ambry.AgWebbaseMgr;
import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.sql.AgConnection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A user known to the server (table AgUser).
 */
public class AgUser extends AgPrincipal
{
	public AgUser(String name, String realm, String authority)
	{
		super(name, realm, authority);
	}

	/** The groups (AgGroup) the user is a member of, as recorded in AgGroupMember; null on failure. */
	public Enumeration enumerateGroups()
	{
		AmbryWebbase wm = AgWebbaseMgr.getWebbaseMgr().getWebmaster();
		if (wm == null)
			return null;
		Vector groups = new Vector();
		AgConnection conn = null;
		try {
			conn = wm.getConnection();
			PreparedStatement st = conn.prepareStatement("SELECT g.GroupName, g.Realm, g.Authority"
				+ " FROM AgGroup g, AgGroupMember m, AgUser u WHERE g.GroupID=m.GroupID"
				+ " AND m.UserID=u.UserID AND u.UserName=? AND " + UserHelper.realmClause("u"));
			try {
				st.setString(1, getName());
				// Fills parameters 2 and 3 of the realm clause; a null realm matches SSSW and a
				// null authority matches an empty one, in the row and in the principal alike.
				UserHelper.setRealm(st, 2, this);
				ResultSet rs = st.executeQuery();
				while (rs.next())
					groups.addElement(new AgGroup(rs.getString(1), rs.getString(2), rs.getString(3)));
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			return null;
		} finally {
			wm.releaseConnection(conn);
		}
		return groups.elements();
	}
}
