package com.syrorio.srv.dbutil;

import com.syrorio.srv.sql.AgConnection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Reads the licence strings installed in the table AgLicense.
 */
public class AgUserLicenseHelper
{
	/** Adds the licence strings to licenses; returns how many were added. */
	public static int getLicenses(AgConnection conn, Vector licenses) throws SQLException
	{
		int n = 0;
		Statement st = conn.createStatement();
		try {
			// Rows come in no set order. A NULL License is added as null and still counted.
			ResultSet rs = st.executeQuery("SELECT License FROM AgLicense");
			while (rs.next()) {
				licenses.addElement(rs.getString(1));
				n++;
			}
		} finally {
			// Closing the statement also closes its result set, even when reading fails.
			st.close();
		}
		return n;
	}
}
