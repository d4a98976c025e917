package com.syrorio.rt.util;

import java.util.Vector;

/**
 * Pairs of keys (stored values) and values (shown values), looked up both ways; what is not in
 * the table translates to itself.
 */
public class TableTranslation
{
	private Vector m_keys = new Vector();
	private Vector m_values = new Vector();

	public void add(Object key, Object value)
	{
		// Keys and values are kept at the same index. Duplicates are allowed, and the first
		// matching pair wins in lookups.
		m_keys.addElement(key);
		m_values.addElement(value);
	}

	public Object getValue(Object key)
	{
		// indexOf uses equals, and a null key is looked up like any other.
		int i = m_keys.indexOf(key);
		return i < 0 ? key : m_values.elementAt(i);
	}

	public Object getKey(Object value)
	{
		int i = m_values.indexOf(value);
		return i < 0 ? value : m_keys.elementAt(i);
	}
}
