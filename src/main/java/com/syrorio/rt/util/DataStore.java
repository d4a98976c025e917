package com.syrorio.rt.util;

import com.syrorio.rt.event.AgiPrivateListener;
import com.syrorio.rt.event.AgoPrivateSupport;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;

/**
 * Base of the data stores: rows in a tree, walked by DataCursors. Each store decides what a
 * position is. The root position is the parent of the top-level rows; along a level it stands
 * before the first of them. Columns, when the store has them, give properties an index.
 * <p>
 * Private events to listeners (id: argument): 1 before a row is deleted, 2 after (a cursor on
 * the row); 3 a value changed (AgDataChangedInfo); 8 before an insert ({cursor inserted at,
 * Boolean whether the row goes before it}), 4 after (a cursor on the new row); 5 all rows were
 * replaced.
 */
public abstract class DataStore
{
	/**
	 * Values for the how argument of insertRow.
	 */
	static final int BEFORE = -1, CHILD = 0, AFTER = 1;

	DataCursor m_parentCursor;
	Vector m_columns = new Vector();
	private AgoPrivateSupport m_support = new AgoPrivateSupport(this);
	private Hashtable m_entryNumbers = new Hashtable();
	private Hashtable m_aggrCache = new Hashtable();

	/**
	 * @param parentcursor the row this store's root hangs below, or null for a store standing alone
	 */
	protected DataStore(DataCursor parentcursor)
	{
		m_parentCursor = parentcursor;
	}

	/** @return a new cursor at the root */
	public DataCursor getCursor()
	{
		return new DataCursor(this, getRoot());
	}

	abstract Object getRoot();

	/** @return null at the root */
	abstract Object getParent(Object pos);

	abstract Object getFirstChild(Object pos);

	abstract Object getNext(Object pos);

	abstract Object getPrevious(Object pos);

	/**
	 * Walks the whole level, so the cost grows with the number of siblings; null when pos has no
	 * children.
	 */
	Object getLastChild(Object pos)
	{
		Object p = getFirstChild(pos), n;
		while (p != null && (n = getNext(p)) != null)
			p = n;
		return p;
	}

	int getChildCount(Object pos)
	{
		int count = 0;
		for (Object p = getFirstChild(pos); p != null; p = getNext(p))
			count++;
		return count;
	}

	/**
	 * Identity by default. A store that makes a new object for the same row must override this and
	 * positionHash together, so that equal positions hash alike.
	 */
	boolean samePosition(Object a, Object b)
	{
		return a == b;
	}

	int positionHash(Object pos)
	{
		return System.identityHashCode(pos);
	}

	/**
	 * Adds an empty row BEFORE or AFTER pos (as first top-level row when pos is the root), or as
	 * pos's last CHILD.
	 * @return the new row's position
	 */
	Object insertRow(Object pos, int how)
	{
		// Stores that take no inserts keep this default, as do those for deleteRow.
		throw new AgoUnsupportedOperationException();
	}

	void deleteRow(Object pos)
	{
		throw new AgoUnsupportedOperationException();
	}

	public abstract Object getProperty(DataCursor cursor, String name);

	/** @return whether the value was taken */
	public abstract boolean setProperty(DataCursor cursor, String name, Object value);

	public Object getProperty(DataCursor cursor, int index)
	{
		String name = getPropertyName(index);
		return name == null ? null : getProperty(cursor, name);
	}

	public boolean setProperty(DataCursor cursor, int index, Object value)
	{
		String name = getPropertyName(index);
		return name != null && setProperty(cursor, name, value);
	}

	public int getPropertyCount()
	{
		return m_columns.size();
	}

	public String getPropertyName(int index)
	{
		// An index out of range gives null, which the index-based getProperty and setProperty turn
		// into null and false.
		return index >= 0 && index < m_columns.size() ? (String) m_columns.elementAt(index) : null;
	}

	public int getPropertyIndex(String name)
	{
		// -1 when the name is no column.
		return m_columns.indexOf(name);
	}

	boolean allowsChildren(DataCursor cursor)
	{
		return true;
	}

	/** @return the object behind the cursor's row */
	Object getObject(DataCursor cursor)
	{
		return cursor.m_pos;
	}

	int getDisplayEntryNumber(Object pos)
	{
		// Keyed by the position's own equals and hashCode, not samePosition; a row never numbered
		// reads as 0.
		Integer number = (Integer) m_entryNumbers.get(pos);
		return number == null ? 0 : number.intValue();
	}

	void setDisplayEntryNumber(Object pos, int number)
	{
		m_entryNumbers.put(pos, Integer.valueOf(number));
	}

	public void addAgiPrivateListener(AgiPrivateListener listener)
	{
		m_support.addPrivateListener(listener);
	}

	public void removeAgiPrivateListener(AgiPrivateListener listener)
	{
		m_support.removePrivateListener(listener);
	}

	protected boolean firePrivateEvent(int id, Object argument)
	{
		// Event 5 replaces every row, so the old numbers are dropped before listeners run; numbers
		// they set during the event are kept.
		if (id == 5)
			m_entryNumbers.clear();
		return m_support.firePrivateEvent(id, argument);
	}

	/** Fires the "value changed" event when the value differs from the old one. */
	void valueChanged(DataCursor cursor, String name, Object oldvalue, Object value)
	{
		// Objects.equals treats null to null as no change, so no event fires.
		if (!Objects.equals(oldvalue, value))
			firePrivateEvent(3, new AgDataChangedInfo(cursor.copyCursor(), getPropertyIndex(name), name));
	}

	/** @return the aggregate result kept for the expression, or null */
	public Object getAggrCache(String expression)
	{
		Object[] entry = (Object[]) m_aggrCache.get(expression);
		return entry == null ? null : entry[0];
	}

	/** @return the columns the kept aggregate was computed from, or null */
	public int[] getAggrOrdinals(String expression)
	{
		Object[] entry = (Object[]) m_aggrCache.get(expression);
		return entry == null ? null : (int[]) entry[1];
	}

	public void setAggrCache(String expression, Object result, int[] ordinals)
	{
		// Stored as {result, ordinals}. A null ordinals array counts as reading any column in
		// clearAggrCache.
		m_aggrCache.put(expression, new Object[] { result, ordinals });
	}

	/**
	 * Drops the kept aggregates that read the column (ordinal -1: an unknown column), or all of
	 * them when column is -1.
	 */
	public void clearAggrCache(int column)
	{
		for (Enumeration e = m_aggrCache.keys(); e.hasMoreElements();)
		{
			Object key = e.nextElement();
			int[] ordinals = (int[]) ((Object[]) m_aggrCache.get(key))[1];
			// Example: ordinals {2, -1} is dropped for any column, {2, 4} only for column 2 or 4,
			// and column -1 drops everything.
			boolean drop = column < 0 || ordinals == null;
			for (int i = 0; !drop && i < ordinals.length; i++)
				drop = ordinals[i] == column || ordinals[i] == -1;
			if (drop)
				m_aggrCache.remove(key);
		}
	}
}
