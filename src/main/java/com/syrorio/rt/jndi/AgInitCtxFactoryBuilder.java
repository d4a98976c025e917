package com.syrorio.rt.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.spi.InitialContextFactory;
import javax.naming.spi.InitialContextFactoryBuilder;

/**
 * Installed with NamingManager.setInitialContextFactoryBuilder: every InitialContext of the
 * process is then an AgInitCtx, whose environment is the builder's environment plus the one
 * given to the InitialContext.
 */
public class AgInitCtxFactoryBuilder implements InitialContextFactoryBuilder
{
	private Hashtable m_env;

	public AgInitCtxFactoryBuilder(Hashtable env)
	{
		// The table is kept, not copied, so later changes to it reach contexts created afterwards.
		m_env = (env == null) ? new Hashtable() : env;
	}

	/**
	 * The environment argument is not used. Each context gets the environment passed to
	 * getInitialContext.
	 */
	public InitialContextFactory createInitialContextFactory(Hashtable environment)
	{
		return new InitialContextFactory()
		{
			public Context getInitialContext(Hashtable env)
			{
				// Entries passed to the InitialContext override the builder's entries with the
				// same key. The builder's own table is untouched.
				Hashtable all = new Hashtable(m_env);
				if (env != null)
					all.putAll(env);
				return new AgInitCtx(all);
			}
		};
	}
}
