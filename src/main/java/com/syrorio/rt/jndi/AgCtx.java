/*
 * Keeps name-to-object bindings in a Hashtable and resolves '/'-separated compound names one
 * component at a time. The first component goes through lookup_Ex, and any remaining suffix goes
 * to the object found there, which must be a Context. Binding a multi-part name follows the same
 * path and creates plain AgCtx children for missing intermediates. Most operations first ask
 * getURLContext, so a subclass can route a whole name elsewhere. Entries bound as AgNameClassPair
 * are redirected through an InitialContext built from this context's environment.
 */
package com.syrorio.rt.jndi;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Properties;
import java.util.Vector;

import javax.naming.Binding;
import javax.naming.CompoundName;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NameClassPair;
import javax.naming.NameNotFoundException;
import javax.naming.NameParser;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.NotContextException;

/**
 * A plain in-memory naming context. Names are '/'-separated; the first component is resolved
 * by lookup_Ex (which subclasses override to serve their own entries) and the rest by the
 * context found there. Binding a multi-part name creates the missing intermediate contexts.
 * A name bound to an AgNameClassPair resolves to the object of the JNDI name the pair holds.
 */
public class AgCtx implements Context
{
	/**
	 * CompoundName reads these two properties, so "a/b/c" parses into the three components a, b
	 * and c.
	 */
	private static final Properties SYNTAX = new Properties();
	static
	{
		SYNTAX.put("jndi.syntax.direction", "left_to_right");
		SYNTAX.put("jndi.syntax.separator", "/");
	}

	/**
	 * Holds no state, so one instance serves every context and every getNameParser call.
	 */
	private static final NameParser PARSER = new NameParser()
	{
		public Name parse(String name) throws NamingException
		{
			return new CompoundName(name, SYNTAX);
		}
	};

	/**
	 * Each context clones the table it is given, so later changes to a parent's environment do not
	 * reach children already created.
	 */
	protected Hashtable m_env;
	/**
	 * Subclasses may pass a table of their own. Hashtable rejects null keys and values, so nothing
	 * can be bound to null.
	 */
	private Hashtable m_bindings;

	public AgCtx()
	{
		this(null, new Hashtable());
	}

	protected AgCtx(Hashtable env, Hashtable bindings)
	{
		m_env = (env == null) ? new Hashtable() : (Hashtable) env.clone();
		m_bindings = bindings;
	}

	/**
	 * Looks up one atomic name in this context.
	 */
	protected Object lookup_Ex(String name) throws NamingException
	{
		// Subclasses override this to serve entries outside m_bindings; a missing name throws
		// instead of returning null.
		Object obj = m_bindings.get(name);
		if (obj == null)
			throw new NameNotFoundException(name);
		return obj;
	}

	/**
	 * The context serving a name of a URL scheme, or null to resolve it here.
	 */
	protected Context getURLContext(Name name) throws NamingException
	{
		return null;
	}

	public Object lookup(Name name) throws NamingException
	{
		Context url = getURLContext(name);
		if (url != null)
			return url.lookup(name.toString());
		// A name parsed from "" resolves to this context itself; enumerate relies on this when it
		// delegates with "".
		if (name.isEmpty())
			return this;
		Object obj = lookup_Ex(name.get(0));
		// Guards against overrides of lookup_Ex that return null instead of throwing.
		if (obj == null)
			throw new NameNotFoundException(name.get(0));
		// The pair's class name is read as a JNDI name and looked up afresh. This happens before
		// any remaining components are applied to the result.
		if (obj instanceof AgNameClassPair)
			obj = new InitialContext(m_env).lookup(((AgNameClassPair) obj).getClassName());
		// For "a/b", lookup_Ex("a") must yield a Context, which then resolves "b". Anything else
		// throws NotContextException.
		return (name.size() == 1) ? obj : subcontext(obj, name).lookup(name.getSuffix(1));
	}

	public Object lookup(String name) throws NamingException
	{
		return lookup(PARSER.parse(name));
	}

	public void bind(Name name, Object obj) throws NamingException
	{
		put(name, obj, false);
	}

	public void bind(String name, Object obj) throws NamingException
	{
		bind(PARSER.parse(name), obj);
	}

	public void rebind(Name name, Object obj) throws NamingException
	{
		put(name, obj, true);
	}

	public void rebind(String name, Object obj) throws NamingException
	{
		rebind(PARSER.parse(name), obj);
	}

	private void put(Name name, Object obj, boolean replace) throws NamingException
	{
		Context url = getURLContext(name);
		if (url != null)
		{
			if (replace)
				url.rebind(name.toString(), obj);
			else
				url.bind(name.toString(), obj);
			return;
		}
		if (name.isEmpty())
			throw new InvalidNameException("Cannot bind an empty name");
		String first = name.get(0);
		// Intermediates are read from m_bindings, not through lookup_Ex. Binding "x/y/z" in an
		// empty context creates x, then x creates y, then y binds z.
		if (name.size() > 1)
		{
			Object sub = m_bindings.get(first);
			if (sub == null)
			{
				sub = new AgCtx(m_env, new Hashtable());
				m_bindings.put(first, sub);
			}
			Context ctx = subcontext(sub, name);
			if (replace)
				ctx.rebind(name.getSuffix(1), obj);
			else
				ctx.bind(name.getSuffix(1), obj);
			return;
		}
		// Only bind refuses an existing key; rebind overwrites it.
		if (!replace && m_bindings.containsKey(first))
			throw new NameAlreadyBoundException(first);
		m_bindings.put(first, obj);
	}

	public void unbind(Name name) throws NamingException
	{
		Context url = getURLContext(name);
		// An empty name does nothing, and a missing single name is removed silently. A missing
		// intermediate throws NameNotFoundException from lookup_Ex.
		if (url != null)
			url.unbind(name.toString());
		else if (name.size() == 1)
			m_bindings.remove(name.get(0));
		else if (name.size() > 1)
			subcontext(lookup_Ex(name.get(0)), name).unbind(name.getSuffix(1));
	}

	public void unbind(String name) throws NamingException
	{
		unbind(PARSER.parse(name));
	}

	public void rename(Name oldName, Name newName) throws NamingException
	{
		// lookup follows AgNameClassPair entries, so the new name gets the resolved object rather
		// than the pair.
		Object obj = lookup(oldName);
		// Binding before unbinding means a taken newName throws and leaves oldName in place.
		bind(newName, obj);
		unbind(oldName);
	}

	public void rename(String oldName, String newName) throws NamingException
	{
		rename(PARSER.parse(oldName), PARSER.parse(newName));
	}

	public NamingEnumeration list(Name name) throws NamingException
	{
		return enumerate(name, false);
	}

	public NamingEnumeration list(String name) throws NamingException
	{
		return list(PARSER.parse(name));
	}

	public NamingEnumeration listBindings(Name name) throws NamingException
	{
		return enumerate(name, true);
	}

	public NamingEnumeration listBindings(String name) throws NamingException
	{
		return listBindings(PARSER.parse(name));
	}

	private NamingEnumeration enumerate(Name name, boolean bindings) throws NamingException
	{
		if (!name.isEmpty())
		{
			Context ctx = subcontext(lookup(name), name);
			return bindings ? ctx.listBindings("") : ctx.list("");
		}
		// This is a snapshot in Hashtable key order: bindings changed after this call do not show.
		// Entries served only by lookup_Ex are not listed.
		final Vector items = new Vector();
		for (Enumeration e = m_bindings.keys(); e.hasMoreElements();)
		{
			String n = (String) e.nextElement();
			Object obj = m_bindings.get(n);
			items.addElement(bindings ? new Binding(n, obj) : new NameClassPair(n, obj.getClass().getName()));
		}
		return new NamingEnumeration()
		{
			private int m_next = 0;

			public boolean hasMore()
			{
				return m_next < items.size();
			}

			public Object next()
			{
				if (!hasMore())
					throw new NoSuchElementException();
				return items.elementAt(m_next++);
			}

			public boolean hasMoreElements()
			{
				return hasMore();
			}

			public Object nextElement()
			{
				return next();
			}

			public void close()
			{
			}
		};
	}

	private static Context subcontext(Object obj, Name name) throws NamingException
	{
		if (!(obj instanceof Context))
			throw new NotContextException(name.get(0) + " is not a context");
		return (Context) obj;
	}

	public void destroySubcontext(Name name) throws NamingException
	{
		// Removes whatever is bound there, context or not.
		unbind(name);
	}

	public void destroySubcontext(String name) throws NamingException
	{
		unbind(name);
	}

	public Context createSubcontext(Name name) throws NamingException
	{
		// The child copies this context's current environment. bind throws if the name is taken.
		Context ctx = new AgCtx(m_env, new Hashtable());
		bind(name, ctx);
		return ctx;
	}

	public Context createSubcontext(String name) throws NamingException
	{
		return createSubcontext(PARSER.parse(name));
	}

	public Object lookupLink(Name name) throws NamingException
	{
		return lookup(name);
	}

	public Object lookupLink(String name) throws NamingException
	{
		return lookup(name);
	}

	public NameParser getNameParser(Name name)
	{
		return PARSER;
	}

	public NameParser getNameParser(String name)
	{
		return PARSER;
	}

	public Name composeName(Name name, Name prefix) throws NamingException
	{
		// Cloning leaves the caller's prefix unchanged: prefix "a" with name "b/c" gives a/b/c.
		return ((Name) prefix.clone()).addAll(name);
	}

	public String composeName(String name, String prefix)
	{
		// Prefix "a" and name "b" give "a/b"; an empty prefix returns the name as is.
		return (prefix.length() == 0) ? name : prefix + "/" + name;
	}

	public Object addToEnvironment(String propName, Object propVal)
	{
		// Returns the previous value. The change reaches later AgNameClassPair lookups and
		// children created afterwards.
		return m_env.put(propName, propVal);
	}

	public Object removeFromEnvironment(String propName)
	{
		return m_env.remove(propName);
	}

	public Hashtable getEnvironment()
	{
		// This is the live table, so changes made through it act like addToEnvironment.
		return m_env;
	}

	public void close()
	{
	}

	public String getNameInNamespace()
	{
		return "";
	}
}
