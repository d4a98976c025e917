package com.syrorio.srv.security;

import com.syrorio.jbroker.api.security.CSIv2.SecurityCurrent;
import com.syrorio.srv.api.AgiCsiv2Info;
import com.syrorio.srv.api.AgiCsiv2SecurityPolicyMgr;
import com.syrorio.srv.http.httpd;
import java.util.Hashtable;
import java.util.Map;

/**
 * Keeps the CSIv2 security policies of the server's remote objects, hands out the ports of the
 * secure IIOP range, and holds the realm maps between the server and CSIv2.
 */
public class AgoCsiv2SecurityPolicyMgr implements AgiCsiv2SecurityPolicyMgr
{
	private final httpd m_server;
	private final SecurityCurrent m_securityCurrent;
	/**
	 * Hashtable allows use from several threads, and a null info or policy throws
	 * NullPointerException.
	 */
	private final Hashtable m_policies = new Hashtable();
	private Map m_localToCsiv2;
	private Map m_csiv2ToLocal;
	/**
	 * -1 means the value has not yet been taken from the server; the first getNextSecurePort call
	 * fills it.
	 */
	private int m_nextPort = -1;

	public AgoCsiv2SecurityPolicyMgr(httpd server, SecurityCurrent securityCurrent)
	{
		m_server = server;
		m_securityCurrent = securityCurrent;
	}

	public Object getSecurityPolicy(AgiCsiv2Info info)
	{
		return m_policies.get(info);
	}

	public void addSecurityPolicy(AgiCsiv2Info info, Object policy)
	{
		m_policies.put(info, policy);
	}

	/** The next unused port of the range, or 0 when the range is used up or not set. */
	public synchronized int getNextSecurePort()
	{
		if (m_nextPort == -1)
			m_nextPort = m_server.getUnreservedIiopSslPortMin();
		// Still -1 means the server sets no range. Example: min 9000 and max 9001 give 9000, then
		// 9001, then 0 from then on.
		if (m_nextPort == -1 || m_nextPort > m_server.getIiopSslPortMax())
			return 0;
		return m_nextPort++;
	}

	public void setLocalToCsiv2RealmMap(Map map)
	{
		m_localToCsiv2 = map;
	}

	public Map getLocalToCsiv2RealmMap()
	{
		return m_localToCsiv2;
	}

	public void setCsiv2ToLocalRealmMap(Map map)
	{
		m_csiv2ToLocal = map;
	}
}
