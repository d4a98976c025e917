package com.syrorio.rt.util;

/**
 * Argument of a data store's "value changed" event: the row, and the property that changed by
 * name and by column index (-1 when the property is not a column of the store).
 */
public class AgDataChangedInfo
{
	private DataCursor m_cursor;
	private int m_column;
	private String m_property;

	/**
	 * The values are kept as given; nothing is checked.
	 */
	public AgDataChangedInfo(DataCursor cursor, int column, String property)
	{
		m_cursor = cursor;
		m_column = column;
		m_property = property;
	}

	public DataCursor getCursor()
	{
		return m_cursor;
	}

	public int getColumn()
	{
		return m_column;
	}

	public String getProperty()
	{
		return m_property;
	}
}
