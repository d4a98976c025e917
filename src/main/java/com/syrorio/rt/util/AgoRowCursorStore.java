package com.syrorio.rt.util;

/**
 * A data store showing the rows of a row cursor, so that a view can walk them with DataCursors.
 * Each position is a copy of the source cursor standing on the row; moves and edits are made on
 * such copies, so the store always shows the source's current rows.
 */
public class AgoRowCursorStore extends DataStore
{
	private AgiRowCursor m_source;

	/**
	 * @param source a cursor at the root of the rows
	 */
	public AgoRowCursorStore(AgiRowCursor source)
	{
		super(null);
		m_source = source;
	}

	public AgiRowCursor getSource()
	{
		return m_source;
	}

	Object getRoot()
	{
		return m_source;
	}

	/** @return a copy of pos moved as told (0 parent, 1 child, 2 next, 3 previous), or null */
	private Object move(Object pos, int how)
	{
		// Moves a copy, so a position already handed out never changes; a failed move or an
		// AgoException gives null and ends the walk.
		AgiRowCursor rc = ((AgiRowCursor) pos).copy();
		try
		{
			boolean moved = how == 0 ? rc.gotoParent() : how == 1 ? rc.gotoChild() : how == 2 ? rc.gotoNext()
				: rc.gotoPrevious();
			return moved ? rc : null;
		}
		catch (AgoException e)
		{
			return null;
		}
	}

	Object getParent(Object pos)
	{
		return move(pos, 0);
	}

	Object getFirstChild(Object pos)
	{
		return move(pos, 1);
	}

	Object getNext(Object pos)
	{
		return move(pos, 2);
	}

	Object getPrevious(Object pos)
	{
		return move(pos, 3);
	}

	boolean samePosition(Object a, Object b)
	{
		// Positions are compared and hashed by the cursors' own equals and hashCode, which must
		// agree with each other.
		return a.equals(b);
	}

	int positionHash(Object pos)
	{
		return pos.hashCode();
	}

	Object insertRow(Object pos, int how)
	{
		// The copy is moved onto the new row and returned as its position; any how other than
		// BEFORE or AFTER appends a child.
		AgiRowCursor rc = ((AgiRowCursor) pos).copy();
		if (how == BEFORE)
			rc.insertBefore();
		else if (how == AFTER)
			rc.insertAfter();
		else
			rc.appendChild();
		return rc;
	}

	void deleteRow(Object pos)
	{
		((AgiRowCursor) pos).copy().delete();
	}

	boolean allowsChildren(DataCursor cursor)
	{
		return ((AgiRowCursor) cursor.m_pos).allowsChildren();
	}

	public Object getProperty(DataCursor cursor, String name)
	{
		return ((AgiRowCursor) cursor.m_pos).getProperty(name);
	}

	public boolean setProperty(DataCursor cursor, String name, Object value)
	{
		// The old value is read first so valueChanged can report old and new; listeners hear only
		// of a value the row took.
		Object old = getProperty(cursor, name);
		boolean taken = ((AgiRowCursor) cursor.m_pos).setProperty(name, value);
		if (taken)
			valueChanged(cursor, name, old, value);
		return taken;
	}

	public Object getProperty(DataCursor cursor, int index)
	{
		return ((AgiRowCursor) cursor.m_pos).getProperty(index);
	}

	public boolean setProperty(DataCursor cursor, int index, Object value)
	{
		String name = getPropertyName(index);
		// A named property goes through setProperty(name), which notifies listeners; an unnamed
		// one is set with no notice.
		return name != null ? setProperty(cursor, name, value) : ((AgiRowCursor) cursor.m_pos).setProperty(index, value);
	}

	public int getPropertyCount()
	{
		return m_source.getPropertyCount();
	}

	public String getPropertyName(int index)
	{
		return m_source.getPropertyName(index);
	}

	public int getPropertyIndex(String name)
	{
		return m_source.getPropertyIndex(name);
	}
}
