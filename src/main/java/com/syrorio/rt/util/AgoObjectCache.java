package com.syrorio.rt.util;

import java.util.ArrayList;

/**
 * A pool of spare objects for reuse, holding a limited number of them.
 */
public class AgoObjectCache
{
	private final int m_max;
	private final ArrayList m_objects = new ArrayList();

	/** @param max the most objects kept; further puts are dropped */
	public AgoObjectCache(int max)
	{
		m_max = max;
	}

	public synchronized void put(Object o)
	{
		// contains (by equals) keeps one object from being pooled, and handed out, twice; a max of
		// 0 or less keeps nothing.
		if (m_objects.size() < m_max && !m_objects.contains(o))
			m_objects.add(o);
	}

	/** Takes a spare object out of the pool, or returns null when none is left. */
	public synchronized Object get()
	{
		// Last in, first out.
		return m_objects.isEmpty() ? null : m_objects.remove(m_objects.size() - 1);
	}
}
