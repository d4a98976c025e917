package com.syrorio.rt.util;

import java.util.Hashtable;

/**
 * A data store holding its rows in memory: every row keeps its properties by name and may have
 * children.
 */
public class TreeDataStore extends DataStore
{
	/** A row: its place among its siblings, its children, its values and, for tables, its state. */
	static class Node
	{
		Node m_parent, m_first, m_last, m_next, m_prev;
		Hashtable m_values = new Hashtable();
		Object m_key;
		int m_state;
	}

	/**
	 * The root is not a row; the top-level rows are its children.
	 */
	Node m_root = new Node();

	/**
	 * @param parentcursor the row the store hangs below, or null
	 */
	public TreeDataStore(DataCursor parentcursor)
	{
		super(parentcursor);
	}

	Object getRoot()
	{
		return m_root;
	}

	Object getParent(Object pos)
	{
		return ((Node) pos).m_parent;
	}

	Object getFirstChild(Object pos)
	{
		return ((Node) pos).m_first;
	}

	Object getLastChild(Object pos)
	{
		return ((Node) pos).m_last;
	}

	Object getNext(Object pos)
	{
		return ((Node) pos).m_next;
	}

	Object getPrevious(Object pos)
	{
		return ((Node) pos).m_prev;
	}

	/** Puts the node between prev and next (either may be null) below parent. */
	static void link(Node parent, Node node, Node prev, Node next)
	{
		// Only the parent and the new neighbours are updated. A node still linked elsewhere keeps
		// its old neighbours pointing at it.
		node.m_parent = parent;
		node.m_prev = prev;
		node.m_next = next;
		if (prev == null)
			parent.m_first = node;
		else
			prev.m_next = node;
		if (next == null)
			parent.m_last = node;
		else
			next.m_prev = node;
	}

	Object insertRow(Object pos, int how)
	{
		Node at = (Node) pos, node = new Node();
		// At the root, BEFORE and AFTER both insert the row as the first top-level row.
		if (how == CHILD)
			link(at, node, at.m_last, null);
		else if (at == m_root)
			link(at, node, null, at.m_first);
		else if (how == BEFORE)
			link(at.m_parent, node, at.m_prev, at);
		else
			link(at.m_parent, node, at, at.m_next);
		return node;
	}

	void deleteRow(Object pos)
	{
		// The node's own links and children are left as they were; only its parent and siblings
		// stop pointing at it.
		Node node = (Node) pos, parent = node.m_parent;
		if (node.m_prev == null)
			parent.m_first = node.m_next;
		else
			node.m_prev.m_next = node.m_next;
		if (node.m_next == null)
			parent.m_last = node.m_prev;
		else
			node.m_next.m_prev = node.m_prev;
	}

	public Object getProperty(DataCursor cursor, String name)
	{
		return ((Node) cursor.m_pos).m_values.get(name);
	}

	/** Stores the value (null removes it) and fires the change; always taken. */
	public boolean setProperty(DataCursor cursor, String name, Object value)
	{
		Hashtable values = ((Node) cursor.m_pos).m_values;
		// Hashtable takes no null values, so a null value removes the property instead.
		Object old = value == null ? values.remove(name) : values.put(name, value);
		valueChanged(cursor, name, old, value);
		return true;
	}
}
