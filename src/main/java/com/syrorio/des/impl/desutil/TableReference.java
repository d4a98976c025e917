package com.syrorio.des.impl.desutil;

import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.Assert;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.VectorMisc;
import com.syrorio.rts.rtsutil.Relationship;
import com.syrorio.rts.rtsutil.Table;
import com.syrorio.rts.rtsutil.WebBase;

import java.util.Enumeration;
import java.util.Vector;

/**	Contains a reference to a table within a Relationship.
	<p> Within the Relationship, there can be more than one intermediate
	table between the start table and the destination table.
*/
public final class TableReference
{
	private Table		m_rootTable;
	private Vector		m_relationships;	// Vector of Relationship objects
	private Table		m_destTable;

	/**
	 * Constructor.
	 * @param rootTable
	 */
	public TableReference(Table rootTable)
	{
		init(rootTable, new Vector(), rootTable);
	}

	/**
	 * Constructor.
	 * @param rootTable
	 * @param relationships
	 */
	public TableReference(Table rootTable, Vector relationships)
	{
		// Walks forward from the root, hopping across each relationship in order, so the last
		// table reached becomes the destination.
		Table table = rootTable;
		if (relationships != null)
		{
			int count = relationships.size();
			for (int i = 0; i < count; i++)
			{
				Relationship r = (Relationship) relationships.elementAt(i);
				table = r.getOtherTable(table);
			}
		}
		init(rootTable, relationships, table);
	}

	/**
	 * Constructor.
	 * @param relationships
	 * @param destTable
	 */
	public TableReference(Vector relationships, Table destTable)
	{
		// Walks backward from the destination, so the relationships must be ordered root-first;
		// the table reached last is the root.
		Table table = destTable;
		if (relationships != null)
		{
			int count = relationships.size();
			for (int i = count - 1; i >= 0; i--)
			{
				Relationship r = (Relationship) relationships.elementAt(i);
				table = r.getOtherTable(table);
			}
		}
		init(table, relationships, destTable);
	}

	public static TableReference fromAbsolutePath(WebBase webbase, String absolutePath) throws AgoException
	{
		// A path with no dot names only a root table and yields a reference with no relationships.
		int index = absolutePath.indexOf('.');
		if (index == -1)
			return new TableReference(webbase.getTable(absolutePath));
		else
		{
			String rootTableName = absolutePath.substring(0, index);
			Table rootTable = webbase.getTable(rootTableName);

			String relsString = absolutePath.substring(index+1);
			return new TableReference(rootTable, relsString);
		}
	}

	/**
	 * Constructor.
	 * @param rootTable
	 * @param tableRelativePath
	 * @exception AgoException AgoException
	 */
	public TableReference(Table rootTable, String tableRelativePath) throws AgoException
	{
		Table table = rootTable;
		String path = tableRelativePath;
		Vector relationships = new Vector();

		// An empty path fails here; a path such as "orders.customer.address" adds two
		// relationships, one for "orders.customer" and one for "customer.address".
		Assert.isTrue((path.length() > 0), "empty tableRelativePath");

		while (true)
		{
			int i = path.indexOf('.');
			if (i == -1)
			{
				// The final segment, the one with no further dot, is resolved here before the loop
				// ends.
				Relationship r = table.getRelationship(path);
				relationships.addElement(r);

				table = r.getOtherTable(table);
				break;
			}

			String rel = path.substring(0, i);
			path = path.substring(i + 1);

			Relationship r = table.getRelationship(rel);
			relationships.addElement(r);
			table = r.getOtherTable(table);
		}
		init(rootTable, relationships, table);
	}

	/**
	 * Returns the root table.
	 * @return Table
	 * @see com.syrorio.rts.rtsutil.Table
	 */
	public Table getRootTable()
	{
		return m_rootTable;
	}

	/**
	 * Get relationships.
	 * @return Vector
	 */
	public Vector getRelationships()
	{
		return m_relationships;
	}

	/**
	 * Get dest table.
	 * @return Table
	 * @see com.syrorio.rts.rtsutil.Table
	 */
	public Table getDestTable()
	{
		return m_destTable;
	}

	/**
	 * Returns true if this table reference is an Aggregate.
	 * @return boolean
	 */
	public boolean isAggregate()
	{
		// Each relationship is checked from the side of the table reached so far, because being an
		// aggregate depends on direction.
		Table table = m_rootTable;
		int count = m_relationships.size();
		for (int i = 0; i < count; i++)
		{
			Relationship r = (Relationship) m_relationships.elementAt(i);
			if (r.isAggregate(table))
				return true;
			table = r.getOtherTable(table);
		}
		return false;
	}


	/**
	 * Get table relative path.
	 * @return String
	 */
	public String getTableRelativePath()
	{
		// Returns null, not an empty string, when there are no relationships; getAbsolutePath
		// relies on this to return the bare root name.
		String path = null;

		for (Enumeration e = m_relationships.elements(); e.hasMoreElements(); )
		{
			Relationship r = (Relationship) e.nextElement();
			if (path == null)
				path = r.getName();
			else
				path += '.' + r.getName();
		}
		return path;
	}

	/**
	 * Returns the absolute path.
	 * @return String
	 */
	public String getAbsolutePath()
	{
		String root = m_rootTable.getName();
		String path = getTableRelativePath();
		if (path == null)
			return root;
		else
			return root + '.' + path;
	}

	/**
	 * Create the Aggregate Table Reference.
	 * @param webbase
	 * @param atrString
	 * @return TableReference
	 * @see com.syrorio.des.impl.desutil.TableReference
	 */
	public final static TableReference buildAggregateTableRef(WebBase webbase, String
		atrString) throws AgoException
	{
		Table table;

		// The string must contain a dot; with none, index is -1 and substring throws.
		int index = atrString.indexOf('.');
		String rootTableName = atrString.substring(0, index);
		Table rootTable = webbase.getTable(rootTableName);

		String relsString = atrString.substring(index + 1);

		table = rootTable;
		String path = relsString;
		String tableRelativePath = "";

		// Takes the longest leading run of aggregate relationships, stopping at the first name
		// that fails to resolve or is not an aggregate from the current table.
		while (true)
		{
			String relName;

			index = path.indexOf('.');
			if (index == -1)
				relName = path;
			else
				relName = path.substring(0, index);

			Relationship relationship;

			try
			{
				relationship = table.getRelationship(relName);
			}
			catch (AgoException e)
			{
				break;
			}

			if (!relationship.isAggregate(table))
				break;

			if (tableRelativePath.length() == 0)
				tableRelativePath += relName;
			else
				tableRelativePath += '.' + relName;

			if (index == -1)
				break;

			path = path.substring(index + 1);
			table = relationship.getOtherTable(table);
		}
		// If the very first relationship is not an aggregate, tableRelativePath stays empty and
		// the constructor's assertion fails.
		return new TableReference(rootTable, tableRelativePath);
	}

	/**
	 * Initialization code common to multiple constructors.
	 */
	private void init(Table rootTable, Vector relationships, Table destTable)
	{
		m_rootTable = rootTable;
		m_relationships = relationships;
		m_destTable = destTable;

		// Guarantees m_relationships is never null, so the other methods can call size() on it
		// without checking.
		if (m_relationships == null)
			m_relationships = new Vector();
	}

	/**
	 * Returns true if obj is a TableReference with the same state as this one.
	 * @param obj
	 * @return boolean
	 */
	public boolean equals(Object obj)
	{
		if (obj != null && obj instanceof TableReference)
		{
			TableReference ref = (TableReference) obj;
			return Misc.equals(m_rootTable, ref.m_rootTable) &&
				VectorMisc.equals(m_relationships, ref.m_relationships) &&
				Misc.equals(m_destTable, ref.m_destTable);
		}
		return false;
	}

	/**
	 * Consistent with equals; based on the destination table only
	 */
	public int hashCode()
	{
		return (m_destTable == null) ? 0 : m_destTable.hashCode();
	}

	/**
	 * Returns a human readable string representation of the TableReference.
	 * @return String
	 */
	public String toString()
	{
		// Unlike getAbsolutePath, this also appends the destination table name when at least one
		// relationship is present.
		String s = m_rootTable.getName();
		int count = m_relationships.size();
		for (int i = 0; i < count; i++)
		{
			Relationship r = (Relationship) m_relationships.elementAt(i);
			s += '.' + r.getName();
		}
		if (count > 0)
			s += '.' + m_destTable.getName();
		return s;
	}
}
