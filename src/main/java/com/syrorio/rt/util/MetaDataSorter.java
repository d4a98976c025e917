package com.syrorio.rt.util;

/**
 * Wraps a metadata node so that a list of them sorts alphabetically (ignoring case) by their
 * Name value.
 */
public class MetaDataSorter implements Comparable
{
	private AgMetaData m_meta;

	public MetaDataSorter(AgMetaData meta)
	{
		m_meta = meta;
	}

	public AgMetaData getMetaData()
	{
		return m_meta;
	}

	public int compareTo(Object o)
	{
		// A node without Name sorts as empty text, before named ones; "abc" and "ABC" compare as
		// equal.
		return m_meta.getStringValue("Name", "").compareToIgnoreCase(
			((MetaDataSorter) o).m_meta.getStringValue("Name", ""));
	}
}
