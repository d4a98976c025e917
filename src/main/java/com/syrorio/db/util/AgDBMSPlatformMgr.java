package com.syrorio.db.util;

import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MetaDataParser;
import java.util.Hashtable;

/**
 * The database platforms listed in a metadata file (com.syrorio.db.dbplatforms): a Platform
 * child per platform with Name and JdbcDriver (the driver class).
 */
public class AgDBMSPlatformMgr
{
	private final Hashtable m_drivers = new Hashtable();

	private AgDBMSPlatformMgr()
	{
	}

	/** Reads the platforms of the file; with no file there are none. */
	public static AgDBMSPlatformMgr initialize(String metaFile) throws Exception
	{
		AgDBMSPlatformMgr mgr = new AgDBMSPlatformMgr();
		if (metaFile == null)
			return mgr;
		AgMetaData meta = MetaDataParser.fromFile(metaFile);
		for (AgMetaData p = meta.getFirstChild(); p != null; p = p.getNextMetaData()) {
			String name = p.getStringValue("Name");
			String driver = p.getStringValue("JdbcDriver");
			// Entries of other types, or lacking Name or JdbcDriver, are skipped. A later platform
			// with the same name replaces an earlier one.
			if ("Platform".equals(p.getType()) && name != null && driver != null)
				mgr.m_drivers.put(name.toLowerCase(), driver);
		}
		return mgr;
	}

	/** The JDBC driver class of the platform, or null when it is not listed. */
	public String getJdbcDriver(String platform)
	{
		// Names match ignoring case; a null platform throws NullPointerException.
		return (String) m_drivers.get(platform.toLowerCase());
	}
}
