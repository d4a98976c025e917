package com.syrorio.rts.rtsutil;

/**
 * A field (column) of a database table.
 */
public class Field
{
	private Table m_table;
	private String m_name;

	/** A field of the table, added to it. */
	public Field(Table table, String name)
	{
		m_table = table;
		m_name = name;
		// Joins the table's field list when made; nothing here removes it.
		table.m_fields.addElement(this);
	}

	public Table getTable()
	{
		return m_table;
	}

	public String getName()
	{
		return m_name;
	}
}
