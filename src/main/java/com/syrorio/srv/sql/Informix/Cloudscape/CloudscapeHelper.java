package com.syrorio.srv.sql.Informix.Cloudscape;

import com.syrorio.db.util.AgDBMSPlatformMgr;
import com.syrorio.srv.ambry.DBXFailedInitialization;
import com.syrorio.srv.dbutil.JDBCDriverNotFound;

/**
 * Starts the embedded Cloudscape database when its platform is listed and its driver present.
 */
public class CloudscapeHelper
{
	public static final String PLATFORM = "Cloudscape";

	/**
	 * Loads the Cloudscape driver for the server serverName. Its remote JDBC listener (rmiListener,
	 * on rmiPort) is an option of Cloudscape's own start-up and is not set here.
	 */
	public static void initialize(AgDBMSPlatformMgr pmgr, boolean rmiListener, int rmiPort,
		String serverName) throws JDBCDriverNotFound, DBXFailedInitialization
	{
		// A missing platform manager is treated like an unlisted platform.
		String driver = (pmgr == null) ? null : pmgr.getJdbcDriver(PLATFORM);
		if (driver == null)
			throw new JDBCDriverNotFound("No " + PLATFORM + " platform is listed");
		try {
			// Loading runs the driver's static initializer, which registers it with DriverManager;
			// the new instance is then discarded.
			Class.forName(driver).newInstance();
		} catch (ClassNotFoundException e) {
			throw new JDBCDriverNotFound("The " + PLATFORM + " driver " + driver + " is missing");
		} catch (Exception e) {
			throw new DBXFailedInitialization(PLATFORM + " did not start for " + serverName + ": " + e, e);
		}
	}
}
