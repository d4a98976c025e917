package com.syrorio.rt.util;

/**
 * The messages of the rt.util package; an id is the index of its entry in the bundle.
 */
public class UtilStrings
{
	private static AgoRsrcMgr m_IC;

	public static String getString(int id)
	{
		return getIC().getString(id);
	}

	/** The bundle's manager, made on first use. */
	public static synchronized AgoRsrcMgr getIC()
	{
		// Synchronized, so concurrent first calls still make a single manager. getString goes
		// through here too.
		if (m_IC == null)
			m_IC = new AgoRsrcMgr("com/syrorio/rt/util/", "UtilStrings%1.123");
		return m_IC;
	}
}
