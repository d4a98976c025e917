package com.syrorio.srv.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * Opens contexts on the NIS+ server of a security authority through the JNDI NIS
 * provider (which the JDK no longer ships; without it opening fails).
 */
public class NisPlusCtx {
	public static DirContext getContext(String authority, String subContext) throws NamingException {
		Hashtable env = new Hashtable();
		env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.nis.NISCtxFactory");
		env.put(Context.PROVIDER_URL, "nis://" + authority + "/" + (subContext == null ? "" : subContext));
		return new InitialDirContext(env);
	}
}
