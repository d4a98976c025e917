package com.syrorio.rt.util;

/**
 * A tree of rows in memory with named columns, whose columns may be restricted to a class:
 * a value of another class is refused.
 */
public class AgoTreeDataManager
{
	private Class[] m_types;
	private TreeDataStore m_store;

	/**
	 * @param parentcursor the row the tree hangs below, or null
	 */
	public AgoTreeDataManager(DataCursor parentcursor, String[] columnNames)
	{
		// A null type accepts any class; setRowStoreType fills them in one column at a time.
		m_types = new Class[columnNames.length];
		m_store = new TreeDataStore(parentcursor)
		{
			public boolean setProperty(DataCursor cursor, String name, Object value)
			{
				int column = getPropertyIndex(name);
				// Null is always accepted, as is any value for an untyped column or for a name
				// that is no column.
				if (column >= 0 && value != null && m_types[column] != null && !m_types[column].isInstance(value))
					return false;
				return super.setProperty(cursor, name, value);
			}
		};
		for (int i = 0; i < columnNames.length; i++)
			m_store.m_columns.addElement(columnNames[i]);
	}

	/** Restricts the column to values of the named class. */
	public void setRowStoreType(String className, int column)
	{
		try
		{
			m_types[column] = Class.forName(className);
		}
		catch (ClassNotFoundException e)
		{
			// The class name becomes the message; the ClassNotFoundException is not kept.
			throw new IllegalArgumentException(className);
		}
	}

	public AgiRowCursor getRootRowCursor()
	{
		return m_store.getCursor();
	}
}
