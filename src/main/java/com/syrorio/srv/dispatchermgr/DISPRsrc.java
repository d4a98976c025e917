package com.syrorio.srv.dispatchermgr;

import com.syrorio.rt.util.AgoRsrcMgr;

public class DISPRsrc
{
// Identifiers for error messages (resource file ids for error messages)
public static final int			ERR_LOOKUP			= 0;

	///////////////////////////////////////////////////////////////////////////
	// Static Functions to access the resource file info
	///////////////////////////////////////////////////////////////////////////

	public static String getString(int errid)
	{
		return getIC().getString (errid);
	}

	public static AgoRsrcMgr getIC()
	{
		// Created lazily on first use; this check is unsynchronized, so concurrent first calls may
		// each create a manager.
		if (null == m_IC)
			m_IC = new AgoRsrcMgr("com/syrorio/srv/dispatchermgr/", "DISPRsrc%1.123");
		return m_IC;
	}

	private static AgoRsrcMgr m_IC;
}
