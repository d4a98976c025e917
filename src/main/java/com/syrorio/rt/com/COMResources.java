/*
 * Maps the com package's message ids to strings through a resource manager that is created on
 * first use and then reused.
 */
package com.syrorio.rt.com;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * Resources for the com package
 *
 */
public class COMResources
{
	/**
	 * Ids 0 and 1 are the generic failures that the ComException constructors use when no id is
	 * given.
	 */
	public static final int FAILURE1        = 0;
	public static final int FAILURE2        = 1;
	public static final int NOT_AN_INTERFACE= 2;
	public static final int NO_INTERFACE    = 3;
	public static final int CREATE_FAILURE  = 4;

	public static String getString(int id)
	{
		return getIC().getString(id);
	}

	private static AgoRsrcMgr m_IC;
	public static AgoRsrcMgr getIC()
	{
		return m_IC != null ? m_IC : (m_IC =
							new AgoRsrcMgr("com/syrorio/rt/com/", "COMResources%1.123"));
	}
}
