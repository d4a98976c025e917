package com.syrorio.srv.resources;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * A security realm of the server's tree whose principals live in a directory service; the
 * attribute "provider-url" (e.g. ldap://host/o=org) names that service.
 */
public class SecurityResource extends AgDirectoryResource {
	/** A context on the realm's directory service. */
	public DirContext getContext() throws NamingException {
		String url = getAttribute("provider-url");
		// A realm without "provider-url" cannot reach any directory service.
		if (url == null)
			throw new NamingException("The security resource " + getURL() + " names no directory service");
		Hashtable env = new Hashtable();
		env.put(Context.PROVIDER_URL, url);
		// This matches "ldaps" as well; other URLs get their factory from the JNDI environment.
		if (url.startsWith("ldap"))
			env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
		// A new context is made on every call, and the caller must close it.
		return new InitialDirContext(env);
	}
}
