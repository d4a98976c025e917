package com.syrorio.rt.jndiclient.java;

import com.syrorio.rt.jndi.AgCtx;
import com.syrorio.rt.jndiclient.AgEnvCtx;
import com.syrorio.rt.jndiclient.JavaCompCtx;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.spi.ObjectFactory;

/**
 * Makes the URL context of java: names of a client process: java:comp (JavaCompCtx) with
 * java:comp/env, the client's environment (AgEnvCtx). Given a URL, the object it names.
 */
public class javaURLContextFactory implements ObjectFactory
{
	/**
	 * The root is shared by the whole process and built on the first call. The env argument does
	 * not affect it.
	 */
	private static AgCtx g_root;

	public Object getObjectInstance(Object url, Name name, Context nameCtx, Hashtable env)
		throws NamingException
	{
		// Building under the class lock means concurrent first calls create a single root.
		synchronized (javaURLContextFactory.class) {
			if (g_root == null) {
				JavaCompCtx comp = new JavaCompCtx();
				comp.bind("env", new AgEnvCtx());
				g_root = new AgCtx();
				// "java:comp" is one component under AgCtx's '/' syntax. "java:comp/env/x"
				// resolves "java:comp" here, then "env/x" within it.
				g_root.bind("java:comp", comp);
			}
		}
		// g_root is a plain AgCtx, so java: names are resolved in it and never handed back to URL
		// factories.
		return (url instanceof String) ? g_root.lookup((String) url) : g_root;
	}
}
