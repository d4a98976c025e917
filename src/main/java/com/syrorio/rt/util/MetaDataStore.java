package com.syrorio.rt.util;

/**
 * A tree data store filled from a metadata tree: each child node becomes a row holding the node's
 * values as properties, and the node's children become the row's children. The store is a copy,
 * taken when it is made.
 */
public class MetaDataStore extends TreeDataStore
{
	public MetaDataStore(AgMetaData meta, DataCursor parentcursor)
	{
		super(parentcursor);
		load(m_root, meta);
	}

	private static void load(Node parent, AgMetaData meta)
	{
		for (AgMetaData child = meta.getFirstChild(); child != null; child = child.getNextMetaData())
		{
			Node node = new Node();
			// Appended after the current last row, keeping the metadata's child order.
			link(parent, node, parent.m_last, null);
			for (int i = 0; i < child.getValueCount(); i++)
			{
				Object value = child.getProperty(child.getName(i));
				// Null values are left out, so a row holds only names that have a value.
				if (value != null)
					node.m_values.put(child.getName(i), value);
			}
			// Recursion as deep as the metadata tree.
			load(node, child);
		}
	}
}
