package com.syrorio.srv.ejb2.csiv2;

import com.syrorio.jbroker.api.cluster.ClusterPolicyValue;
import com.syrorio.jbroker.api.security.CSIv2.SecurityCurrent;
import com.syrorio.jbroker.api.security.CipherSuite;
import com.syrorio.srv.api.AgiCsiv2Info;
import com.syrorio.srv.http.httpd;

/**
 * The CSIv2 settings of a server object: the cipher suites it is offered with over SSL and
 * whether callers must authenticate. The ORB under this server has no CSIv2 security
 * service, so no ORB policy can be made of them.
 */
public class AgoCsiv2Info implements AgiCsiv2Info {
	private CipherSuite[] m_suites;
	private boolean m_reqAuth;

	public AgoCsiv2Info(httpd server, SecurityCurrent current, CipherSuite[] suites, boolean reqAuth) {
		m_suites = suites;
		m_reqAuth = reqAuth;
	}

	public boolean hasSecurityConfig() {
		// Requiring authentication counts as a security setting on its own, even with no cipher
		// suites.
		return m_reqAuth || hasSecureTransportInfo();
	}

	public boolean hasSecureTransportInfo() {
		// An empty suite array counts as no SSL transport.
		return m_suites != null && m_suites.length > 0;
	}

	public Object getSecurityPolicy(String host, int port, Object clusterPolicy) {
		// Always throws, whatever hasSecurityConfig returns.
		throw new UnsupportedOperationException("IIOP over SSL needs the ORB's CSIv2 security service ("
			+ host + ":" + port + ")");
	}

	public Object getClusterPolicy(ClusterPolicyValue value) {
		throw new UnsupportedOperationException("cluster policies need the ORB's cluster service");
	}
}
