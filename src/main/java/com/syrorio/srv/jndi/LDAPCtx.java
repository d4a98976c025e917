package com.syrorio.srv.jndi;

import com.syrorio.srv.daemon.DaemonProperties;
import com.syrorio.srv.http.httpd;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Opens contexts on the LDAP server of a security authority ("host" or "host:port").
 */
public class LDAPCtx {
	/**
	 * Binds with the authority's connection user and password (properties
	 * com.syrorio.srv.LDAPConnectionUser.authority and ...LDAPConnectionPassword.authority),
	 * anonymously when none is set.
	 */
	public static DirContext getContext(httpd server, String authority) throws NamingException {
		DaemonProperties props = server.getProperties();
		// The property names are the prefix plus the authority. A missing property gives null, and
		// a null user means an anonymous bind.
		return getContext(server, authority,
			props.getString(server, httpd.LDAP_CONNECTION_USER_P + authority, null),
			props.getString(server, httpd.LDAP_CONNECTION_PASSWORD_P + authority, null));
	}

	/** Binds as userDN with password (anonymously when userDN is null). */
	public static DirContext getContext(httpd server, String authority, String userDN, String password)
			throws NamingException {
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		// The authority goes into the URL as given, so "host:port" picks the port and a bare host
		// gets the LDAP default port.
		env.put(Context.PROVIDER_URL, "ldap://" + authority);
		if (userDN != null) {
			env.put(Context.SECURITY_AUTHENTICATION, "simple");
			env.put(Context.SECURITY_PRINCIPAL, userDN);
			// The credentials are set whenever a user is, so a null password is sent as an empty
			// string.
			env.put(Context.SECURITY_CREDENTIALS, password == null ? "" : password);
		}
		return new InitialDirContext(env);
	}
}
