package com.syrorio.des.impl.desutil;

import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.Misc;
import com.syrorio.rts.rtsutil.Field;
import com.syrorio.rts.rtsutil.Relationship;
import com.syrorio.rts.rtsutil.Table;

import java.util.Vector;

/**
 * An object that uniquely references a field in a table.  This value
 * really manages a reference to a field in a table that may not
 * be the root table.  Said another way, it is possible that the
 * table is one that can be reached by one or more relationships
 * off of the root table.
 * This is the "path" that it would take to get to the destination
 * table.  It is expressed as the relation objects made from one table
 * to the other.
 */
public final class FieldReference
{
	/**
	 * With no table reference the field's own table is treated as the root and the relative path
	 * is just the field name.
	 */
	public FieldReference (Field fld)
	{
		init (null , fld);
	}

	public FieldReference (TableReference tr, Field field)
	{
		init (tr, field);
	}


	public FieldReference (Table rootTable, Vector relationships, Field field)
	{
		init (rootTable, relationships, field);
	}

	/**
	 * When there is no root table given in the constructor, we'll figure out
	 * what it is based on starting from the table on the field and going
	 * backwards along the relationships vector
	 */
	public FieldReference (Vector relationships, Field field)
	{
		if (relationships == null)
			init (null, null, field);
		else
		{
			Table currTable = field.getTable();
			// Walks the relationships from last to first, stepping from the field's table back
			// across each one, so the table reached at the end is the root.
			for (int i = relationships.size (); i > 0; i--)
			{
				Relationship rel = (Relationship)relationships.elementAt(i - 1);
				currTable = rel.getOtherTable (currTable);
			}
			// A null relationships vector leaves the root table unused, because init builds no
			// table reference without relationships.
			init(currTable, relationships, field);
		}
	}

	public FieldReference (Table rootTable, String tableRelativePath)
		throws AgoException
	{
		// Walk the string in reverse, expected to find PartName.Property
		// So, reverse search for last dot

		int index = tableRelativePath.lastIndexOf('.');

		// No dot means the path names a field directly on the root table, so no table reference is
		// kept.
		if (index == -1)
			init (null, null, rootTable.getField (tableRelativePath));
		else
		{
			// Only the text after the last dot is the field name; everything before it is resolved
			// as a table path from the root table.
			String fieldName = tableRelativePath.substring (index + 1);
			String tableRefPath = tableRelativePath.substring (0, index);
			TableReference tableRef = new TableReference (rootTable, tableRefPath);
			Field field = tableRef.getDestTable().getField (fieldName);
			init (tableRef, field);
		}
	}

   /**
    * Get the referenced field
    */
	public Field getField()
	{
		return m_field;
	}

	/**
	 * Get the root table of the reference.  Without relationships this
	 * is the table of the field itself
	 */
	public Table getRootTable()
	{
		// Falls back to the field's table when no relationships were given.
		if (m_tableRef == null)
			return m_field.getTable ();
		else
			return m_tableRef.getRootTable();
	}

	public TableReference getTableReference()
	{
		return m_tableRef;
	}

   /**
    * Get the relationships linking field within parent
    */
	public Vector getRelationships()
	{
		// Returns null rather than an empty vector when the field is on the root table.
		if (m_tableRef == null)
			return null;

		return m_tableRef.getRelationships();
	}

	public String getTableRelativePath()
	{
		if (m_tableRef == null)
			return m_field.getName ();
		String path = m_tableRef.getTableRelativePath();
		// A table reference may still report a null path, in which case only the field name is
		// returned.
		if (path == null)
			return m_field.getName ();
		else
			return  path + "." + m_field.getName();
	}

	public String getAbsolutePath()
	{
		// For example, root table "Orders" and relative path "Customer.Name" give
		// "Orders.Customer.Name".
		return getRootTable().getName() + "." + getTableRelativePath ();
	}
	
	private void init (Table rootTable, Vector relationships, Field fld)
	{
		m_field = fld;
		// An empty relationships vector is treated like null, leaving the table reference null.
		if (relationships != null && relationships.size () > 0)
			m_tableRef = new TableReference (rootTable, relationships);
	}

	private void init (TableReference tr, Field fld)
	{
		m_field = fld ;
		m_tableRef = tr;
	}


   /**
    * Two references are equal if their fields and table references
    * are equal
    */
	public boolean equals (Object obj)
	{
		if (obj != null && obj instanceof FieldReference)  {
			FieldReference otherRef = (FieldReference)obj;
			// A null table reference equals only another null table reference, so two references
			// to the same field through different paths are not equal.
			return (Misc.equals (m_field, otherRef.m_field)
					&& Misc.equals (m_tableRef, otherRef.m_tableRef));
		}
		else
			return false;
	}

	/**
	 * Consistent with equals; based on the referenced field only
	 */
	public int hashCode ()
	{
		return (m_field == null) ? 0 : m_field.hashCode ();
	}

	public String toString ()
	{
		if (m_tableRef == null)
			return m_field.getName();
		else
			return m_tableRef.toString() + ":" + m_field.getName();
	}

   private TableReference m_tableRef;
   private Field m_field;
}
