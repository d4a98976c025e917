package com.syrorio.rt.util;

import java.awt.Color;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A metadata node: an optional type, an ordered set of named values (String, Integer, Long,
 * Boolean, Color, byte[], String[], int[] or any object kept in memory) and an ordered list of
 * child nodes. MetaDataStreamer writes a tree as text and MetaDataParser reads it back.
 */
public class AgMetaData
{
	private String m_type;
	/**
	 * m_names and m_values are parallel lists: the value of m_names[i] is m_values[i], so every
	 * change must touch both at the same index.
	 */
	private ArrayList m_names = new ArrayList();
	private ArrayList m_values = new ArrayList();
	private AgMetaData m_parent;
	/**
	 * Children form a doubly linked list: m_first and m_last on the parent, m_next and m_prev
	 * between siblings, m_parent on each child. All of these must change together.
	 */
	private AgMetaData m_first;
	private AgMetaData m_last;
	private AgMetaData m_next;
	private AgMetaData m_prev;

	public AgMetaData()
	{
	}

	public AgMetaData(String type)
	{
		m_type = type;
	}

	public String getType()
	{
		return m_type;
	}

	public void setType(String type)
	{
		m_type = type;
	}

	// ---- values ----

	/**
	 * Sets a value; a null value removes it. A new name goes after the existing ones.
	 */
	public void setValue(String name, Object value)
	{
		int i = m_names.indexOf(name);
		// A null value is never stored, so a null from getObjectValue always means the name is
		// missing.
		if (value == null)
			deleteProperty(name);
		else if (i < 0)
		{
			m_names.add(name);
			m_values.add(value);
		}
		else
			m_values.set(i, value);
	}

	public void setProperty(String name, Object value)
	{
		setValue(name, value);
	}

	public void deleteProperty(String name)
	{
		int i = m_names.indexOf(name);
		if (i >= 0)
		{
			m_names.remove(i);
			m_values.remove(i);
		}
	}

	/** The value of that name, or null. */
	public Object getObjectValue(String name)
	{
		int i = m_names.indexOf(name);
		return (i < 0) ? null : m_values.get(i);
	}

	public Object getProperty(String name)
	{
		return getObjectValue(name);
	}

	public int getValueCount()
	{
		return m_names.size();
	}

	/** The name of the i-th value, in the order the values were first set. */
	public String getName(int i)
	{
		// i runs from 0 to getValueCount() - 1. Deleting a value shifts the later ones down by
		// one.
		return (String) m_names.get(i);
	}

	// The typed getters return the default when the value is missing or of another type.

	public String getStringValue(String name)
	{
		return getStringValue(name, null);
	}

	public String getStringValue(String name, String def)
	{
		Object v = getObjectValue(name);
		return (v instanceof String) ? (String) v : def;
	}

	public int getIntValue(String name, int def)
	{
		Object v = getObjectValue(name);
		// Only an Integer counts: a Long or a String such as "5" returns the default.
		return (v instanceof Integer) ? ((Integer) v).intValue() : def;
	}

	public boolean getBooleanValue(String name, boolean def)
	{
		Object v = getObjectValue(name);
		return (v instanceof Boolean) ? ((Boolean) v).booleanValue() : def;
	}

	public Color getColorValue(String name, Color def)
	{
		Object v = getObjectValue(name);
		return (v instanceof Color) ? (Color) v : def;
	}

	public String[] getStringArrayValue(String name)
	{
		Object v = getObjectValue(name);
		return (v instanceof String[]) ? (String[]) v : null;
	}

	public int[] getIntArrayValue(String name)
	{
		Object v = getObjectValue(name);
		return (v instanceof int[]) ? (int[]) v : null;
	}

	// ---- children ----

	public AgMetaData getFirstChild()
	{
		return m_first;
	}

	public AgMetaData getNextMetaData()
	{
		return m_next;
	}

	/** Appends a new untyped child and returns it. */
	public AgMetaData addChild()
	{
		AgMetaData child = new AgMetaData();
		appendTail(child);
		return child;
	}

	public void addChild(AgMetaData child)
	{
		appendTail(child);
	}

	/** Makes child (taken out of any tree it is in) the last child of this node. */
	public void appendTail(AgMetaData child)
	{
		// The child is unlinked first, so a node already in a tree (even this node's last child)
		// is moved rather than linked twice.
		child.remove();
		child.m_parent = this;
		child.m_prev = m_last;
		if (m_last != null)
			m_last.m_next = child;
		else
			m_first = child;
		m_last = child;
	}

	/** Makes child (taken out of any tree it is in) the first child of this node. */
	public void appendHead(AgMetaData child)
	{
		child.remove();
		child.m_parent = this;
		child.m_next = m_first;
		if (m_first != null)
			m_first.m_prev = child;
		else
			m_last = child;
		m_first = child;
	}

	/** Puts node (taken out of any tree it is in) right after this one, under the same parent. */
	public void insertAfter(AgMetaData node)
	{
		node.remove();
		node.m_parent = m_parent;
		node.m_prev = this;
		node.m_next = m_next;
		if (m_next != null)
			m_next.m_prev = node;
		else if (m_parent != null)
			m_parent.m_last = node;
		m_next = node;
	}

	/** Takes this node (with its children) out of its parent. */
	public void remove()
	{
		if (m_prev != null)
			m_prev.m_next = m_next;
		else if (m_parent != null)
			m_parent.m_first = m_next;
		if (m_next != null)
			m_next.m_prev = m_prev;
		else if (m_parent != null)
			m_parent.m_last = m_prev;
		// The children stay attached to this node; only its own links to parent and siblings are
		// cleared.
		m_parent = m_prev = m_next = null;
	}

	/** The first child of that type; with create, a new child of that type is added when none is. */
	public AgMetaData getTypedMetaData(String type, boolean create)
	{
		for (AgMetaData c = m_first; c != null; c = c.m_next)
			if (type.equals(c.m_type))
				return c;
		if (!create)
			return null;
		AgMetaData c = addChild();
		c.setType(type);
		return c;
	}

	public AgMetaData findChild(String type, String name, Object value)
	{
		return findChild(type, name, value, false);
	}

	/**
	 * The first child (with deep, the first descendant, depth first) whose type is type and whose
	 * value name equals value. A null type matches any type, a null name any node, and a null
	 * value any node that has the name.
	 */
	public AgMetaData findChild(String type, String name, Object value, boolean deep)
	{
		for (AgMetaData c = m_first; c != null; c = c.m_next)
		{
			// The value is looked up only when a name is given; with a null name, v is not used.
			Object v = (name == null) ? null : c.getObjectValue(name);
			if ((type == null || type.equals(c.m_type))
				&& (name == null || (value == null ? v != null : value.equals(v))))
				return c;
			// Pre-order: a child is tested before its own children, and its children before its
			// later siblings.
			if (deep)
			{
				AgMetaData d = c.findChild(type, name, value, true);
				if (d != null)
					return d;
			}
		}
		return null;
	}

	/** This node and all its descendants, depth first. */
	public Enumeration depthFirstElements()
	{
		Vector v = new Vector();
		collect(v);
		return v.elements();
	}

	private void collect(Vector v)
	{
		v.addElement(this);
		for (AgMetaData c = m_first; c != null; c = c.m_next)
			c.collect(v);
	}

	/** Reorders the children of parent by their text value name, ignoring case (a stable sort). */
	public static void sortChildren(AgMetaData parent, final String name)
	{
		ArrayList list = new ArrayList();
		AgMetaData c;
		// Detaching every child first leaves the child list empty, so appendTail can rebuild it in
		// sorted order.
		while ((c = parent.m_first) != null)
		{
			c.remove();
			list.add(c);
		}
		// Missing or non-text values sort as the empty string, so those nodes come first.
		// Collections.sort keeps nodes with equal keys in their old order.
		Collections.sort(list, new Comparator()
		{
			public int compare(Object a, Object b)
			{
				return ((AgMetaData) a).getStringValue(name, "").compareToIgnoreCase(
					((AgMetaData) b).getStringValue(name, ""));
			}
		});
		for (int i = 0; i < list.size(); i++)
			parent.appendTail((AgMetaData) list.get(i));
	}

	/** A deep copy that belongs to no tree. Values themselves are shared. */
	public Object clone()
	{
		AgMetaData copy = new AgMetaData(m_type);
		// The lists are copied so the clone's names and values can change on their own. The value
		// objects themselves are shared.
		copy.m_names.addAll(m_names);
		copy.m_values.addAll(m_values);
		for (AgMetaData c = m_first; c != null; c = c.m_next)
			copy.appendTail((AgMetaData) c.clone());
		return copy;
	}

	/** The tree as MetaDataStreamer writes it. */
	public String toString()
	{
		return new String(MetaDataStreamer.toBytes(this, null), StandardCharsets.UTF_8);
	}
}
