package com.syrorio.lb.srv.naming.corbaname;

import com.syrorio.orb.util.AgoOrbSingleton;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.ObjectFactory;
import javax.naming.spi.ResolveResult;

import org.glassfish.jndi.cosnaming.CNCtx;

/**
 * For the tests (java.naming.factory.url.pkgs=com.syrorio.lb.srv.naming): the "corbaname" URL
 * context, on glassfish's CosNaming context and the process's ORB.
 */
public class corbanameURLContextFactory implements ObjectFactory, InvocationHandler
{
	private Hashtable m_env;

	public Object getObjectInstance(Object urlInfo, Name name, Context nameCtx, Hashtable env)
	{
		corbanameURLContextFactory h = newHandler();
		h.m_env = (env == null) ? new Hashtable() : (Hashtable) env.clone();
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Context.class }, h);
	}

	protected corbanameURLContextFactory newHandler()
	{
		return new corbanameURLContextFactory();
	}

	/** The corbaname URL that url stands for. */
	protected String toCorbaname(String url)
	{
		return url;
	}

	public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
	{
		if (m.getName().equals("close"))
			return null;
		if (m.getName().equals("getEnvironment"))
			return m_env;
		if (args == null || !(args[0] instanceof String || args[0] instanceof Name))
			throw new OperationNotSupportedException(m.getName());
		Hashtable env = (Hashtable) m_env.clone();
		env.put("java.naming.corba.orb", AgoOrbSingleton.getOrbSingleton().getOrb());
		ResolveResult rr = CNCtx.createUsingURL(toCorbaname(args[0].toString()), env);
		Context ctx = (Context) rr.getResolvedObj();
		if (rr.getRemainingName().isEmpty() && m.getName().equals("lookup"))
			return ctx;
		Class[] types = (Class[]) m.getParameterTypes().clone();
		types[0] = Name.class;
		Object[] a = (Object[]) args.clone();
		a[0] = rr.getRemainingName();
		try
		{
			return Context.class.getMethod(m.getName(), types).invoke(ctx, a);
		}
		catch (InvocationTargetException e)
		{
			throw e.getCause();
		}
	}
}
