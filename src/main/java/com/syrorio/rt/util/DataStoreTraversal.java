package com.syrorio.rt.util;

import java.util.NoSuchElementException;

/**
 * Walks all rows below a starting cursor, depth first, parents before their children.
 */
public class DataStoreTraversal
{
	private DataCursor m_start;
	private DataCursor m_next;

	public DataStoreTraversal(DataCursor start)
	{
		m_start = start.copyCursor();
		// m_next always holds the row one step ahead, so hasNext only tests it.
		m_next = step(start.copyCursor());
	}

	public boolean hasNext()
	{
		return m_next != null;
	}

	/** Moves the given cursor to the next row. */
	public void next(DataCursor cursor)
	{
		if (m_next == null)
			throw new NoSuchElementException();
		cursor.moveTo(m_next);
		m_next = step(m_next.copyCursor());
	}

	private DataCursor step(DataCursor cursor)
	{
		if (cursor.gotoChildNT())
			return cursor;
		// Climbing ends at the start row, so the walk never leaves its subtree and never reaches
		// the start's siblings.
		while (!cursor.equals(m_start))
		{
			if (cursor.gotoNextNT())
				return cursor;
			if (!cursor.gotoParent())
				break;
		}
		return null;
	}
}
