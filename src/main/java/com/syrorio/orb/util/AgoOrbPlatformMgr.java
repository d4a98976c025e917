/*
 * Builds a table from platform key to AgoOrbPlatform by reading the metadata file once in
 * initialize, and later lookups only read that table. Children that are not Platform entries or
 * that lack a Key are skipped.
 */
package com.syrorio.orb.util;

import com.syrorio.orb.api.AgiORBPlatformMgr;
import com.syrorio.orb.api.AgiOrbPlatform;
import com.syrorio.orb.api.OrbNotSupportedException;
import com.syrorio.rt.util.AgMetaData;
import com.syrorio.rt.util.MetaDataParser;
import java.util.Hashtable;
import java.util.Properties;

/**
 * The ORB platforms listed in a metadata file: a Platform child per platform, with Key,
 * Protocol and a Properties child holding its ORB properties, e.g.
 * <code>Platform { Key = "glassfish" Protocol = "RMI-IIOP" Properties { ... } }</code>.
 */
public class AgoOrbPlatformMgr implements AgiORBPlatformMgr
{
	private final Hashtable m_platforms = new Hashtable();

	private AgoOrbPlatformMgr()
	{
	}

	public static AgiORBPlatformMgr initialize(String metaFile) throws Exception
	{
		AgoOrbPlatformMgr mgr = new AgoOrbPlatformMgr();
		AgMetaData meta = MetaDataParser.fromFile(metaFile);
		for (AgMetaData p = meta.getFirstChild(); p != null; p = p.getNextMetaData()) {
			if (!"Platform".equals(p.getType()) || p.getStringValue("Key") == null)
				continue;
			Properties props = new Properties();
			AgMetaData pm = p.getTypedMetaData("Properties", false);
			// Each named value of Properties becomes a string property, and a platform without a
			// Properties child gets an empty set.
			for (int i = 0; pm != null && i < pm.getValueCount(); i++)
				props.setProperty(pm.getName(i), String.valueOf(pm.getObjectValue(pm.getName(i))));
			// A later Platform with the same Key replaces the earlier one, and keys are matched
			// case sensitively.
			mgr.m_platforms.put(p.getStringValue("Key"),
				new AgoOrbPlatform(p.getStringValue("Protocol", "RMI-IIOP"), props));
		}
		return mgr;
	}

	public boolean isSupportedPlatform(String key)
	{
		return key != null && m_platforms.containsKey(key);
	}

	public AgiOrbPlatform getPlatform(String key) throws OrbNotSupportedException
	{
		// The null key is checked first because a Hashtable rejects null keys with a
		// NullPointerException.
		AgiOrbPlatform p = (key == null) ? null : (AgiOrbPlatform) m_platforms.get(key);
		if (p == null)
			throw new OrbNotSupportedException("No ORB platform " + key);
		return p;
	}
}
