package com.syrorio.srv.security;

import com.syrorio.rt.util.AgoPrincipalName;
import com.syrorio.srv.http.httpd;
import java.io.Serializable;
import java.security.Principal;

/**
 * A user or group known to the server: its name, the kind of realm it belongs to (SSSW for the
 * server's own users, NT, LDAP, NISPLUS, SYS, CERT) and the authority of that realm (a domain,
 * a directory server), which may be null.
 */
public abstract class AgPrincipal implements Principal, Serializable
{
	/** The realm of the server's own users. */
	public static final String REALM_SSSW = "SSSW";

	/**
	 * Used for names given without a realm. It stays SSSW until initialize runs.
	 */
	private static String g_defaultRealm = REALM_SSSW;
	private static String g_defaultAuthority = null;

	private final String m_name;
	private final String m_realm;
	private final String m_authority;

	protected AgPrincipal(String name, String realm, String authority)
	{
		m_name = name;
		m_realm = realm;
		m_authority = authority;
	}

	/** Takes the server's default security realm and authority for names given without them. */
	public static void initialize(httpd server)
	{
		// These are static, so the last server to call initialize sets the defaults for all
		// principals.
		g_defaultRealm = server.getProperties().getString(server,
			"com.syrorio.srv.defaultSecurityRealm", REALM_SSSW);
		g_defaultAuthority = server.getProperties().getString(server,
			"com.syrorio.srv.defaultSecurityAuthority", null);
	}

	public static String getDefaultRealm()
	{
		return g_defaultRealm;
	}

	public static String getDefaultAuthority()
	{
		return g_defaultAuthority;
	}

	public String getName()
	{
		return m_name;
	}

	public String getRealm()
	{
		return m_realm;
	}

	public String getAuthority()
	{
		return m_authority;
	}

	/** realm:authority\name, leaving out the parts that are null. */
	public String getQualifiedNameString()
	{
		return new AgoPrincipalName(m_name, m_authority, m_realm).getQualifiedNameString();
	}

	public boolean equals(Object o)
	{
		// Requires the same class and the same qualified name, so an AnonUser never equals a plain
		// AgUser named anonymous.
		return o != null && o.getClass() == getClass()
			&& getQualifiedNameString().equals(((AgPrincipal) o).getQualifiedNameString());
	}

	public int hashCode()
	{
		// Matches equals, because both go by the qualified name.
		return getQualifiedNameString().hashCode();
	}

	public String toString()
	{
		return getQualifiedNameString();
	}
}
