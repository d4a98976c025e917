package com.syrorio.rt.util;

/**
 * A cursor over rows that may form a tree. Its root stands before the first top-level row:
 * gotoNext or gotoChild from the root reaches the first of them. Properties are addressed by name
 * or by column index.
 */
public interface AgiRowCursor
{
	/**
	 * An index and a name address the same properties. getPropertyIndex maps a name to its index
	 * and gives -1 for an unknown name.
	 */
	public Object getProperty(int index);

	public boolean setProperty(int index, Object value);

	public Object getProperty(String name);

	public boolean setProperty(String name, Object value);

	public int getPropertyCount();

	public String getPropertyName(int index);

	/** @return the column index of the name, or -1 */
	public int getPropertyIndex(String name);

	/** Moves to the first row of the current level; false when there is none. */
	public boolean gotoFirst() throws AgoSecurityException, AgoTransientSystemException,
		AgoUnrecoverableSystemException;

	public boolean gotoLast() throws AgoSecurityException, AgoTransientSystemException,
		AgoUnrecoverableSystemException;

	/** Data sources that cap their rows throw AgoTooManyRowsException past the last row given. */
	public boolean gotoNext() throws AgoSecurityException, AgoTransientSystemException,
		AgoUnrecoverableSystemException, AgoTooManyRowsException;

	public boolean gotoPrevious() throws AgoSecurityException, AgoTransientSystemException,
		AgoUnrecoverableSystemException;

	public boolean gotoChild() throws AgoSecurityException, AgoTransientSystemException,
		AgoUnrecoverableSystemException;

	public boolean gotoParent() throws AgoSecurityException, AgoTransientSystemException,
		AgoUnrecoverableSystemException;

	public boolean gotoRoot() throws AgoSecurityException, AgoTransientSystemException,
		AgoUnrecoverableSystemException;

	public boolean allowsChildren();

	public boolean hasChildren();

	/** Removes the current row; the cursor moves to the next row, else the previous, else the parent. */
	public void delete();

	/** Inserts an empty row before the current one and moves to it. */
	public void insertBefore();

	/** Inserts an empty row after the current one (the first row when at the root) and moves to it. */
	public void insertAfter();

	/** Adds an empty last child to the current row and moves to it. */
	public void appendChild();

	/** @return an independent cursor on the same row */
	public AgiRowCursor copy();
}
