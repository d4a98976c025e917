package com.syrorio.rts.rtsutil;

import com.syrorio.rt.util.AgoException;

import java.util.Vector;

/**
 * A database table of a web base, with its fields and the relationships it takes part in.
 * Fields and relationships made for it join its lists.
 */
public class Table
{
	private String m_name;
	Vector m_fields = new Vector();
	Vector m_relationships = new Vector();

	/** A table of the web base, added to it. */
	public Table(WebBase webbase, String name)
	{
		m_name = name;
		// Joins the web base's list when made. Duplicate names are not checked, so lookups return
		// the first match.
		webbase.m_tables.addElement(this);
	}

	public String getName()
	{
		return m_name;
	}

	/** The field of that name (case ignored). */
	public Field getField(String name) throws AgoException
	{
		for (int i = 0; i < m_fields.size(); i++)
		{
			Field f = (Field) m_fields.elementAt(i);
			// Case is ignored, and the first match in list order wins.
			if (f.getName().equalsIgnoreCase(name))
				return f;
		}
		// A missing field throws instead of returning null; a null name matches nothing and throws
		// too.
		throw new AgoException("The table " + m_name + " has no field " + name + ".");
	}

	/** The relationship of that name (case ignored) that this table takes part in. */
	public Relationship getRelationship(String name) throws AgoException
	{
		for (int i = 0; i < m_relationships.size(); i++)
		{
			Relationship r = (Relationship) m_relationships.elementAt(i);
			if (r.getName().equalsIgnoreCase(name))
				return r;
		}
		throw new AgoException("The table " + m_name + " has no relationship " + name + ".");
	}
}
