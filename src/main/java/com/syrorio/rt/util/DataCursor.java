package com.syrorio.rt.util;

/**
 * A position in a DataStore. Moves along a level start from the root as if it stood before the
 * first top-level row, so gotoNext from the root reaches that row; gotoParent from a top-level row
 * returns to the root. The ...NT moves never throw. Edits go through the store, which fires its
 * events. Two cursors are equal when they are on the same row of the same store.
 */
public class DataCursor implements AgiRowCursor, AgiRowCursorViewSupport
{
	DataStore m_store;
	/**
	 * A position of the store, compared only through the store's samePosition.
	 */
	Object m_pos;

	/** A cursor at the root of the store (or nowhere, for a null store). */
	public DataCursor(DataStore store)
	{
		this(store, store == null ? null : store.getRoot());
	}

	DataCursor(DataStore store, Object pos)
	{
		m_store = store;
		m_pos = pos;
	}

	public DataStore getStore()
	{
		return m_store;
	}

	/** @return what the store holds for this row */
	public Object getObject()
	{
		return m_store.getObject(this);
	}

	public DataCursor copyCursor()
	{
		// Same store and position; moving the copy leaves this cursor where it is.
		return new DataCursor(m_store, m_pos);
	}

	public AgiRowCursor copy()
	{
		return copyCursor();
	}

	/**
	 * May move this cursor into another store.
	 */
	void moveTo(DataCursor cursor)
	{
		m_store = cursor.m_store;
		m_pos = cursor.m_pos;
	}

	/** @return whether the cursor is at the root of the given store */
	public boolean isRoot(DataStore store)
	{
		// False for any other store, even when the position object is the same.
		return store == m_store && store.samePosition(m_pos, store.getRoot());
	}

	private boolean moveTo(Object pos)
	{
		// A null position means there is no such row: the cursor stays where it is and false is
		// returned.
		if (pos == null)
			return false;
		m_pos = pos;
		return true;
	}

	private Object levelParent()
	{
		// The parent of the current level. At the root this is the root itself, which stands
		// before the first top-level row.
		return isRoot(m_store) ? m_pos : m_store.getParent(m_pos);
	}

	public boolean gotoNextNT()
	{
		// From the root, the next row is the first top-level row.
		return moveTo(isRoot(m_store) ? m_store.getFirstChild(m_pos) : m_store.getNext(m_pos));
	}

	public boolean gotoPrevNT()
	{
		// The root has no previous row.
		return !isRoot(m_store) && moveTo(m_store.getPrevious(m_pos));
	}

	public boolean gotoFirstNT()
	{
		return moveTo(m_store.getFirstChild(levelParent()));
	}

	public boolean gotoLastNT()
	{
		return moveTo(m_store.getLastChild(levelParent()));
	}

	public boolean gotoChildNT()
	{
		return moveTo(m_store.getFirstChild(m_pos));
	}

	/** From the root of a store hanging below another store's row, moves to that row. */
	public boolean gotoParent()
	{
		if (!isRoot(m_store))
			return moveTo(m_store.getParent(m_pos));
		// At the root of a store with no parent cursor there is nowhere to go.
		if (m_store.m_parentCursor == null)
			return false;
		// Crosses into the parent store: m_store becomes the parent cursor's store.
		moveTo(m_store.m_parentCursor);
		return true;
	}

	public boolean gotoRoot()
	{
		m_pos = m_store.getRoot();
		return true;
	}

	/**
	 * These are the throwing moves of AgiRowCursor; they never throw here and act as the NT moves.
	 */
	public boolean gotoNext() throws AgoSecurityException, AgoTransientSystemException,
		AgoUnrecoverableSystemException
	{
		return gotoNextNT();
	}

	public boolean gotoPrevious() throws AgoSecurityException, AgoTransientSystemException,
		AgoUnrecoverableSystemException
	{
		return gotoPrevNT();
	}

	public boolean gotoFirst() throws AgoSecurityException, AgoTransientSystemException,
		AgoUnrecoverableSystemException
	{
		return gotoFirstNT();
	}

	public boolean gotoLast() throws AgoSecurityException, AgoTransientSystemException,
		AgoUnrecoverableSystemException
	{
		return gotoLastNT();
	}

	public boolean gotoChild() throws AgoSecurityException, AgoTransientSystemException,
		AgoUnrecoverableSystemException
	{
		return gotoChildNT();
	}

	public boolean allowsChildren()
	{
		return m_store.allowsChildren(this);
	}

	public boolean hasChildren()
	{
		// Asks the store for a first child, whereas allowsChildren leaves the decision to the
		// store.
		return m_store.getFirstChild(m_pos) != null;
	}

	public int getChildEntryCount()
	{
		return m_store.getChildCount(m_pos);
	}

	public int getDisplayEntryNumber()
	{
		return m_store.getDisplayEntryNumber(m_pos);
	}

	public void setDisplayEntryNumber(int number)
	{
		m_store.setDisplayEntryNumber(m_pos, number);
	}

	public void insertBefore()
	{
		insert(DataStore.BEFORE);
	}

	public void insertAfter()
	{
		insert(DataStore.AFTER);
	}

	public void appendChild()
	{
		insert(DataStore.CHILD);
	}

	private void insert(int how)
	{
		// Listeners are told before the insert, with the old position and whether the row goes
		// before it, and after it, with the new row.
		m_store.firePrivateEvent(8, new Object[] { copyCursor(), Boolean.valueOf(how == DataStore.BEFORE) });
		// The cursor moves to the new row.
		m_pos = m_store.insertRow(m_pos, how);
		m_store.firePrivateEvent(4, copyCursor());
	}

	/** Deletes the row with its children; nothing happens at the root. */
	public void delete()
	{
		if (isRoot(m_store))
			return;
		DataCursor deleted = copyCursor();
		// Where to go is found before the delete: the next row, else the previous one, else the
		// parent.
		Object to = m_store.getNext(m_pos);
		if (to == null)
			to = m_store.getPrevious(m_pos);
		if (to == null)
			to = m_store.getParent(m_pos);
		// Listeners are told before and after the delete, each time with the deleted position.
		m_store.firePrivateEvent(1, deleted);
		m_store.deleteRow(m_pos);
		m_pos = to;
		m_store.firePrivateEvent(2, deleted);
	}

	public Object getProperty(String name)
	{
		return m_store.getProperty(this, name);
	}

	public Object getProperty(int index)
	{
		return m_store.getProperty(this, index);
	}

	public boolean setProperty(String name, Object value)
	{
		return m_store.setProperty(this, name, value);
	}

	public boolean setProperty(int index, Object value)
	{
		return m_store.setProperty(this, index, value);
	}

	public int getPropertyCount()
	{
		return m_store.getPropertyCount();
	}

	public String getPropertyName(int index)
	{
		return m_store.getPropertyName(index);
	}

	public int getPropertyIndex(String name)
	{
		return m_store.getPropertyIndex(name);
	}

	/** Equality that subclasses do not override: same store, same row. */
	public final boolean reallyEquals(DataCursor cursor)
	{
		// Without a store, positions are compared by identity.
		return cursor != null && cursor.m_store == m_store
			&& (m_store == null ? cursor.m_pos == m_pos : m_store.samePosition(m_pos, cursor.m_pos));
	}

	/**
	 * Subclasses may override equals; reallyEquals keeps the plain comparison.
	 */
	public boolean equals(Object o)
	{
		return o instanceof DataCursor && reallyEquals((DataCursor) o);
	}

	public int hashCode()
	{
		// The hash is taken through the store, just as equality is compared through it; a cursor
		// without a store hashes to 0.
		return m_store == null ? 0 : m_store.positionHash(m_pos);
	}
}
