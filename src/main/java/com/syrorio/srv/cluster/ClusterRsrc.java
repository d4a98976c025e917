/*
 * Looks up localized strings for this package by the integer indices below, through one shared
 * resource manager.
 */
package com.syrorio.srv.cluster;

import com.syrorio.rt.util.AgoRsrcMgr;

/*
 * Access to the localized resource strings of the cluster package.
 */
public class ClusterRsrc
{
	public static final int APP_ID_BUILDNUMBER                 = 0;
	public static final int NO_CACHEMGR_FOUND                  = 1;

	private static AgoRsrcMgr m_IC = null;

	public static String getString (int rsrcIndex)
	{
		return getIC ().getString (rsrcIndex);
	}

	public static AgoRsrcMgr getIC ()
	{
		// The manager is created on the first call and reused afterwards.
		if (null == m_IC)
			m_IC = new AgoRsrcMgr ("com/syrorio/srv/cluster/", "ClusterRsrc%1.123");
		return m_IC;
	}
}
