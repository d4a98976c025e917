package com.syrorio.rt.jndiclient.corbaname;

import com.syrorio.rt.jndiclient.AgCorbanameCtx;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.spi.ObjectFactory;

/**
 * Makes the URL context of corbaname names (found by JNDI through java.naming.factory.url.pkgs);
 * given a URL, the object it names.
 */
public class corbanameURLContextFactory implements ObjectFactory
{
	public Object getObjectInstance(Object url, Name name, Context nameCtx, Hashtable env)
		throws NamingException
	{
		AgCorbanameCtx ctx = new AgCorbanameCtx(env);
		// A String url is resolved at once and its object returned. Any other url, such as null,
		// gives a context for later URL lookups.
		return (url instanceof String) ? ctx.lookup((String) url) : ctx;
	}
}
