package com.syrorio.rts.rtsutil;

/**
 * A named link between two tables: each row of the foreign table refers to one row of the
 * primary table, so a primary row has any number of foreign rows. The name is the same seen
 * from either table.
 */
public class Relationship
{
	private String m_name;
	private Table m_primary;
	private Table m_foreign;

	/** A relationship from primary (the one side) to foreign (the many side), added to both tables. */
	public Relationship(String name, Table primary, Table foreign)
	{
		m_name = name;
		m_primary = primary;
		m_foreign = foreign;
		primary.m_relationships.addElement(this);
		// A table linked to itself is listed only once.
		if (foreign != primary)
			foreign.m_relationships.addElement(this);
	}

	public String getName()
	{
		return m_name;
	}

	/** The table at the other end from table. */
	public Table getOtherTable(Table table)
	{
		// Any table other than the primary, even an unrelated one, gives the primary. For a self
		// link both ends are the same table.
		return (table == m_primary) ? m_foreign : m_primary;
	}

	/** True when, followed from table, the relationship leads to many rows: table is the primary side. */
	public boolean isAggregate(Table table)
	{
		return table == m_primary;
	}
}
