/*
 * Caches beans by the pair of a key and its EJB home, and remembers the last bean found so that
 * repeated lookups of the same pair skip the map.
 */
package com.syrorio.srv.trans;

import com.syrorio.srv.api.AgiEJBTransactionSynchronization;

import java.util.HashMap;

import javax.ejb.EJBHome;

public class AgoObjectCache
{
	HashMap m_beans;
	AgiEJBTransactionSynchronization m_newBean;
	CombinedKey m_combKey;
	AgiEJBTransactionSynchronization m_lastBeanFound;

	public AgoObjectCache()
	{
		m_beans = new HashMap();
		m_combKey = new CombinedKey();
	}

	public void registerBean(Object obj, Object key, EJBHome home)
	{
		// Each stored entry gets its own key object because the lookup key below is reused; the
		// first bean registered for a pair is kept and later ones are ignored.
		CombinedKey cKey = new CombinedKey();
		cKey.key1 = key;
		cKey.key2 = home;

		if(m_beans.containsKey(cKey)) return;

		m_beans.put(cKey, obj);
	}

	public void registerNewBean(Object obj)
	{
		m_newBean = (AgiEJBTransactionSynchronization)obj;
	}

	public Object obtainBean(Object key, EJBHome home)
	{
		if (m_lastBeanFound != null && m_lastBeanFound.equals(key, home))
		{
			// we found it last time, and nobody else has used this context unsynchronized-ly
			return m_lastBeanFound;
		}

		// The single probe key is overwritten on each miss rather than allocated, so obtainBean
		// must not run concurrently on one cache; a miss stores null in m_lastBeanFound.
		m_combKey.key1 = key;
		m_combKey.key2 = home;

		m_lastBeanFound = (AgiEJBTransactionSynchronization)m_beans.get(m_combKey);
		return m_lastBeanFound;
	}

	private class CombinedKey
	{
		public Object key1;
		public Object key2;

		public boolean equals(Object obj)
		{
			if(!(obj instanceof CombinedKey))
				return false;

			CombinedKey cKey = (CombinedKey)obj;
			return cKey.key1.equals(key1) && cKey.key2.equals(key2);
		}

		public int hashCode()
		{
			return key1.hashCode() ^ key2.hashCode();
		}
	}
}
