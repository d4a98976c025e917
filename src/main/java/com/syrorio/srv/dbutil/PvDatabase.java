package com.syrorio.srv.dbutil;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MalformedMetaDataException;
import com.syrorio.srv.sql.AgConnection;

/**
 * Builds SQL for the tables of a server database.
 */
public class PvDatabase
{
	private static boolean g_verbose = false;

	/** When on, the SQL built is printed. */
	public static void setVerbose(boolean verbose)
	{
		g_verbose = verbose;
	}

	/**
	 * INSERT INTO table (columns) VALUES (values), the table being named by the Name value of
	 * tableMeta; values are SQL expressions, usually "?".
	 */
	public static String generateInsert(AgConnection conn, String[] columns, String[] values,
		AgMetaData tableMeta) throws MalformedMetaDataException
	{
		// A null tableMeta is reported the same way as a missing Name.
		String table = (tableMeta == null) ? null : tableMeta.getStringValue("Name");
		if (table == null)
			throw new MalformedMetaDataException("table metadata without a Name");
		// Table and column names are used exactly as given.
		StringBuffer sql = new StringBuffer("INSERT INTO ").append(table).append(" (");
		for (int i = 0; i < columns.length; i++)
			sql.append(i > 0 ? ", " : "").append(columns[i]);
		sql.append(") VALUES (");
		// values needs at least as many items as columns, and extra values are ignored. E.g.
		// columns {A, B} with values {?, ?} on table T give INSERT INTO T (A, B) VALUES (?, ?).
		for (int i = 0; i < columns.length; i++)
			sql.append(i > 0 ? ", " : "").append(values[i]);
		sql.append(")");
		if (g_verbose)
			System.out.println("PvDatabase: " + sql);
		return sql.toString();
	}
}
