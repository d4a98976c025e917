/*
 * Walks a two-level tree: the root, at position -1, whose children are the rows of one Vector,
 * each an Object[] indexed by column position. Navigation moves m_row through go, which refuses
 * any position outside 0..size-1, and edits insert or remove rows in that Vector in place. Copies
 * hold the same Vector and names, and equals compares the Vector by identity, so cursors over one
 * result set see each other's edits.
 */
package com.syrorio.rt.util;

import java.util.Vector;

/**
 * A row cursor over a flat list of rows, each an Object[] of column values, with named columns.
 * Copies share the rows.
 */
public class AgoVectorRowCursor implements AgiRowCursor
{
	private String[] m_names = new String[0];
	private Vector m_rows = new Vector();
	/** The current row, -1 at the root. */
	private int m_row = -1;

	public void setRowDescription(String[] columnNames)
	{
		m_names = columnNames;
	}

	/** Takes the rows (Object[] each) and goes to the root. */
	public void setResultSet(Vector rows)
	{
		// The Vector itself is kept, not copied, so later changes by the caller show through this
		// cursor.
		m_rows = rows;
		m_row = -1;
	}

	private Object[] row()
	{
		// At the root there is no row, so getProperty gives null and setProperty false.
		return m_row < 0 ? null : (Object[]) m_rows.elementAt(m_row);
	}

	public Object getProperty(int index)
	{
		Object[] row = row();
		return row == null || index < 0 || index >= row.length ? null : row[index];
	}

	public boolean setProperty(int index, Object value)
	{
		Object[] row = row();
		if (row == null || index < 0 || index >= row.length)
			return false;
		row[index] = value;
		return true;
	}

	public Object getProperty(String name)
	{
		return getProperty(getPropertyIndex(name));
	}

	public boolean setProperty(String name, Object value)
	{
		return setProperty(getPropertyIndex(name), value);
	}

	public int getPropertyCount()
	{
		return m_names.length;
	}

	public String getPropertyName(int index)
	{
		return index >= 0 && index < m_names.length ? m_names[index] : null;
	}

	public int getPropertyIndex(String name)
	{
		// An unknown name gives -1, which the name-based getProperty and setProperty turn into
		// null and false.
		for (int i = 0; i < m_names.length; i++)
			if (m_names[i].equals(name))
				return i;
		return -1;
	}

	private boolean go(int row)
	{
		if (row < 0 || row >= m_rows.size())
			return false;
		m_row = row;
		return true;
	}

	public boolean gotoFirst()
	{
		return go(0);
	}

	public boolean gotoLast()
	{
		return go(m_rows.size() - 1);
	}

	public boolean gotoNext()
	{
		return go(m_row + 1);
	}

	public boolean gotoPrevious()
	{
		return m_row > 0 && go(m_row - 1);
	}

	public boolean gotoChild()
	{
		// Only the root has children; from a row this returns false.
		return m_row < 0 && go(0);
	}

	public boolean gotoParent()
	{
		return m_row >= 0 && gotoRoot();
	}

	public boolean gotoRoot()
	{
		m_row = -1;
		return true;
	}

	public boolean allowsChildren()
	{
		return m_row < 0;
	}

	public boolean hasChildren()
	{
		return m_row < 0 && !m_rows.isEmpty();
	}

	public void delete()
	{
		if (m_row < 0)
			return;
		m_rows.removeElementAt(m_row);
		// Deleting the last row moves back one: with 3 rows at 2, it ends at 1; deleting the only
		// row leaves -1, the root.
		if (m_row >= m_rows.size())
			m_row--;
	}

	private void insert(int at)
	{
		// The new row has one null value per column.
		m_rows.insertElementAt(new Object[m_names.length], at);
		m_row = at;
	}

	public void insertBefore()
	{
		// At the root both insertBefore and insertAfter insert at position 0.
		insert(Math.max(m_row, 0));
	}

	public void insertAfter()
	{
		insert(m_row + 1);
	}

	/** Rows have no children: only at the root does this add a (last) row. */
	public void appendChild()
	{
		if (m_row < 0)
			insert(m_rows.size());
	}

	public AgiRowCursor copy()
	{
		AgoVectorRowCursor copy = new AgoVectorRowCursor();
		copy.m_names = m_names;
		copy.m_rows = m_rows;
		copy.m_row = m_row;
		return copy;
	}

	public boolean equals(Object o)
	{
		// Two cursors are equal when they share the same Vector and stand on the same row.
		return o instanceof AgoVectorRowCursor && ((AgoVectorRowCursor) o).m_rows == m_rows
			&& ((AgoVectorRowCursor) o).m_row == m_row;
	}

	public int hashCode()
	{
		return System.identityHashCode(m_rows) + m_row;
	}
}
