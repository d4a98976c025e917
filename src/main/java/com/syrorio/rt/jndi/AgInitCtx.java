package com.syrorio.rt.jndi;

import com.syrorio.rt.util.AgMetaData;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.spi.NamingManager;

/**
 * The initial context of the runtime. All initial contexts of a process share one in-memory
 * name space. A name whose first component has a URL scheme ("sssw://...", "corbaname:...")
 * goes to the URL context factory of that scheme (see Context.URL_PKG_PREFIXES), if there is
 * one. The environment entry "SilverStream Context AgMetaData" (an AgMetaData) gives entries to
 * bind at creation (see init).
 */
public class AgInitCtx extends AgCtx
{
	public static final String META_ENV = "SilverStream Context AgMetaData";

	/**
	 * One name space is shared by every AgInitCtx in the process.
	 */
	private static final Hashtable s_root = new Hashtable();

	public AgInitCtx()
	{
		this(null);
	}

	public AgInitCtx(Hashtable env)
	{
		super(env, s_root);
		Object meta = m_env.get(META_ENV);
		if (meta instanceof AgMetaData)
		{
			try
			{
				init((AgMetaData) meta);
			}
			catch (NamingException ex)
			{
				// The constructor declares no NamingException, so a failed bind is rethrown
				// unchecked.
				throw new IllegalArgumentException(ex.toString());
			}
		}
	}

	/**
	 * Binds (replacing) each child of meta that has a "Name" property to its "Value" property.
	 */
	public void init(AgMetaData meta) throws NamingException
	{
		// Entries are rebound, so creating another initial context rebinds them. A later child
		// replaces an earlier one with the same Name.
		for (AgMetaData m = meta.getFirstChild(); m != null; m = m.getNextMetaData())
		{
			Object name = m.getProperty("Name");
			if (name != null)
				rebind(name.toString(), m.getProperty("Value"));
		}
	}

	protected Context getURLContext(Name name) throws NamingException
	{
		if (name.isEmpty())
			return null;
		String first = name.get(0);
		int idx = first.indexOf(':');
		if (idx <= 0)
			return null;
		// NamingManager returns null when no factory serves the scheme, and then the name is
		// resolved in the shared name space.
		return NamingManager.getURLContext(first.substring(0, idx), m_env);
	}
}
