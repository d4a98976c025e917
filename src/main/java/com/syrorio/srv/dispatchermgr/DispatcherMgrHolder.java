/*
 * Collects the ports reported for one dispatcher host across the run-time, design-time and
 * administration prefixes, using -1 to mean a port not yet seen. setValues is called once per
 * prefix. isValid then reports whether all nine HTTP and HTTPS ports are set and the dispatcher
 * port agreed.
 */
package com.syrorio.srv.dispatchermgr;

class DispatcherMgrHolder
{
	public String m_host;
	public boolean m_bConsistent;

	public int m_dpPort;

	public int m_httpPort_rt;
	public int m_httpPort_des;
	public int m_httpPort_admin;

	public int m_httpsPort_rsa_rt;
	public int m_httpsPort_rsa_des;
	public int m_httpsPort_rsa_admin;

	public int m_httpsPort_dsa_rt;
	public int m_httpsPort_dsa_des;
	public int m_httpsPort_dsa_admin;

	DispatcherMgrHolder(String host)
	{
		m_host = host;
		m_bConsistent = false;

		m_dpPort = -1;
		m_httpPort_rt = -1;
		m_httpPort_des = -1;
		m_httpPort_admin = -1;

		m_httpsPort_rsa_rt = -1;
		m_httpsPort_rsa_des = -1;
		m_httpsPort_rsa_admin = -1;

		m_httpsPort_dsa_rt = -1;
		m_httpsPort_dsa_des = -1;
		m_httpsPort_dsa_admin = -1;
	}

	void setValues(String type, int port, int http, int https_rsa, int https_dsa)
	{
		// The first call records the port. Each later call sets m_bConsistent by comparing with
		// that first port, so only the latest comparison counts, and a single call leaves it
		// false.
		if (m_dpPort == -1)
			m_dpPort = port;
		else
			m_bConsistent = (m_dpPort == port) ? true : false;

		// A type that matches none of the three prefixes still records or checks the port but sets
		// no HTTP ports.
		if (type.equalsIgnoreCase(AgoDispatcherMgr.s_RunTimePrefix))
		{
			m_httpPort_rt = http;
			m_httpsPort_rsa_rt = https_rsa;
			m_httpsPort_dsa_rt = https_dsa;
		}
		else if (type.equalsIgnoreCase(AgoDispatcherMgr.s_DesignTimePrefix))
		{
			m_httpPort_des = http;
			m_httpsPort_rsa_des = https_rsa;
			m_httpsPort_dsa_des = https_dsa;
		}
		else if (type.equalsIgnoreCase(AgoDispatcherMgr.s_AdministrationPrefix))
		{
			m_httpPort_admin = http;
			m_httpsPort_rsa_admin = https_rsa;
			m_httpsPort_dsa_admin = https_dsa;
		}
	}

	boolean isValid()
	{
		boolean bRet = true;

		if (!m_bConsistent)
			bRet = false;

		if (m_httpPort_rt == -1 || m_httpPort_des == -1 || m_httpPort_admin == -1)
			bRet = false;

		if (m_httpsPort_rsa_rt == -1 || m_httpsPort_rsa_des == -1 || m_httpsPort_rsa_admin == -1)
			bRet = false;

		if (m_httpsPort_dsa_rt == -1 || m_httpsPort_dsa_des == -1 || m_httpsPort_dsa_admin == -1)
			bRet = false;

		return bRet;
	}
}
