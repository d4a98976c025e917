package com.syrorio.lb.srv;

import com.syrorio.rt.util.AgoRsrcMgr;

/**
 * Access to the localized texts of the load balancer manager.
 */
public class LoadBalancerRsrc
{
	private static AgoRsrcMgr m_IC = null;

	public static String getString(int id)
	{
		return getIC().getString(id);
	}

	public static AgoRsrcMgr getIC()
	{
		// Created on the first request and reused by every later one.
		if (null == m_IC)
			m_IC = new AgoRsrcMgr("com/syrorio/lb/srv/", "LoadBalancerRsrc%1.123");
		return m_IC;
	}
}
