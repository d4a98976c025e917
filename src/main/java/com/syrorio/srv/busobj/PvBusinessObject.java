package com.syrorio.srv.busobj;

import com.syrorio.srv.ambry.AmbryWebbase;
import com.syrorio.srv.api.AgiSession;
import com.syrorio.srv.sql.AgConnection;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Vector;

/**
 * The business objects of a database: the classes listed in its table AgBusinessObject,
 * each made once and registered in the server's holder of its kind ("Invoked",
 * "DataSource", "Server", "Scheduled", "Servlet", "Cluster"). Objects of kind
 * "ResourceAdapter" serve the others and are made first; they are kept here.
 */
public class PvBusinessObject {
	private static final String ADAPTER = "ResourceAdapter";
	/**
	 * Adapters are kept here because no holder of kind ResourceAdapter exists.
	 */
	private static Vector g_adapters = new Vector();    // Object[] { database, object }

	public static void initializeResourceAdapters(AmbryWebbase wb) {
		load(wb, true);
	}

	public static void initializeBusObjs(AmbryWebbase wb) {
		load(wb, false);
	}

	private static void load(AmbryWebbase wb, boolean adapters) {
		String db = wb.getDBName();
		AgConnection conn = null;
		try {
			conn = wb.getConnection();
			PreparedStatement st = conn.prepareStatement("SELECT ClassName, Kind FROM AgBusinessObject"
				+ " WHERE " + (adapters ? "Kind=?" : "Kind<>?") + " ORDER BY ClassName");
			try {
				// The one parameter is the adapter kind in both forms of the query.
				st.setString(1, ADAPTER);
				ResultSet rs = st.executeQuery();
				while (rs.next()) {
					String cls = rs.getString(1);
					String kind = rs.getString(2);
					try {
						// Loaded through the thread's context loader with static initializers run;
						// the object is made before its kind is checked.
						Object obj = Class.forName(cls, true, Thread.currentThread().getContextClassLoader())
							.getDeclaredConstructor().newInstance();
						ObjectHolder holder = ObjectHolder.getHolder(kind);
						if (adapters)
							g_adapters.addElement(new Object[] { db, obj });
						else if (holder != null)
							holder.add(db, obj);
						else
							System.out.println("Business object " + cls + " of " + db + " has an unknown kind " + kind);
					} catch (ReflectiveOperationException | LinkageError e) {
						// A class that cannot be loaded or made is printed and skipped; the rest
						// still load.
						System.out.println("Cannot load business object " + cls + " of " + db + ": " + e);
					}
				}
			} finally {
				st.close();
			}
		} catch (SQLException e) {
			System.out.println("Cannot read the business objects of " + db + ": " + e.getMessage());
		} finally {
			// Runs even when reading failed, when conn may still be null.
			wb.releaseConnection(conn);
		}
	}

	/** Drops the database's business objects and resource adapters. */
	public static void stopApplications(AmbryWebbase wb) {
		String db = wb.getDBName();
		// These are the kinds whose listeners are dropped; a holder kind left out here keeps its
		// listeners after the stop.
		String[] kinds = { "Invoked", "DataSource", "Server", "Scheduled", "Servlet", "Cluster" };
		for (int i = 0; i < kinds.length; i++) {
			ObjectHolder h = ObjectHolder.getHolder(kinds[i]);
			if (h != null)
				h.removeAll(db);
		}
		synchronized (g_adapters) {
			// Runs backwards, so removing an element does not skip the next one.
			for (int i = g_adapters.size(); --i >= 0; ) {
				if (db.equals(((Object[]) g_adapters.elementAt(i))[0]))
					g_adapters.removeElementAt(i);
			}
		}
	}

	/**
	 * Invokes a business object of the database (its class name): its public method
	 * "invoked" taking the argument (optionally after the session) gives the result.
	 * @param dataSource whether to invoke the data source object of that name.
	 */
	public static Serializable invokeBusinessObject(AmbryWebbase wb, AgiSession session, String name,
			Serializable param, boolean dataSource) throws Exception {
		ObjectHolder h = ObjectHolder.getHolder(dataSource ? "DataSource" : "Invoked");
		// find matches the listener's full class name.
		Object obj = (h == null) ? null : h.find(wb.getDBName(), name);
		if (obj == null)
			throw new ClassNotFoundException("No business object " + name + " in " + wb.getDBName());
		// The result must be Serializable, or the cast throws ClassCastException.
		return (Serializable) ObjectHolder.call(obj, session, "invoked", new Object[] { param });
	}
}
