/*
 * Plain holder for one manager row's group ID, host, dispatcher port and three HTTP-family ports,
 * all set by the constructor.
 */
package com.syrorio.srv.dispatchermgr;

class OldDispatcherMgrHolder
{
	public int m_groupID;
	public String m_host;
	public int m_dpPort;
	public int m_http;
	public int m_https;
	public int m_httpsd;

	OldDispatcherMgrHolder(int groupID, String host, int dpPort, int http, int https, int httpsd)
	{
		m_groupID = groupID;
		m_host = host;
		m_dpPort = dpPort;
		m_http = http;
		m_https = https;
		m_httpsd = httpsd;
	}
}
