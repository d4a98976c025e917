package com.syrorio.rt.rteditor;

import com.syrorio.rt.util.AgiRowCursor;
import com.syrorio.rt.util.AgoException;
import com.syrorio.rt.util.AgoTreeDataManager;

import java.util.Enumeration;

/**
 * RTAttributeStore.java
 *
 * This class is used to hold a set of html attributes.
 */

public class RTAttributeStore implements Cloneable
{
	public static final String ATTRIBUTENAME = "AttributeName";
	public static final String VALUE = "Value";
	private static String[] m_colnames = {ATTRIBUTENAME, VALUE};

	private RTPropertyBag m_PropertyBag;

	private AgoTreeDataManager m_DataManager = new AgoTreeDataManager(null, m_colnames);
	private AgiRowCursor m_Cursor;

	public RTAttributeStore() {
		m_DataManager.setRowStoreType("java.lang.String", 0);
		m_Cursor = m_DataManager.getRootRowCursor();
	}

	/**
	 * Implements Cloneable interface.
	 */
	public Object clone() {
		// The copy shares the property bag but gets its own rows holding the same values.
		RTAttributeStore newstore = new RTAttributeStore();
		newstore.m_PropertyBag = m_PropertyBag;

		Enumeration enumeration = enumProperties();

		while (enumeration.hasMoreElements())
		{
			String attr = (String) enumeration.nextElement();

			newstore.setProperty(attr, (String) getProperty(attr));
		}
		return newstore;
	}

	/**
	 * Enumerate the names of all attributes in this store.
	 *
	 * @return Enumeration containing all the attribute names.
	 */
	public Enumeration enumProperties()
	{
		// Cursor moves start at the root, so each element follows one gotoNext; m_Next runs one
		// step ahead to answer hasMoreElements.
		return new Enumeration()
		{
			private AgiRowCursor m_Current = m_DataManager.getRootRowCursor();
			private AgiRowCursor m_Next = m_Current.copy();

			public boolean hasMoreElements()
			{
				try {
					// Any cursor error ends the enumeration rather than throwing.
					return m_Next.gotoNext();
				} catch (Exception ex) {
					return false;
				}
			}

			public Object nextElement()
			{
				try {
					m_Current.gotoNext();

					return m_Current.getProperty(ATTRIBUTENAME);
				} catch (Exception ex) {
					return null;
				}
			}

		};
	}

	/**
	 * Get the RTPropertyBag associated with the attributes.
	 *
	 * @return PropertyBag containing the attributes.
	 */
	public RTPropertyBag getPropertyBag()
	{
		return m_PropertyBag;
	}

	/**
	 * Set the PropertyBag that owns these attributes.
	 *
	 * @param bag RTPropertyBag containing the attributes.
	 */
	public void setPropertyBag(RTPropertyBag bag)
	{
		m_PropertyBag = bag;
	}


	/**
	 * Gets the value of the the specified attribute.
	 *
	 * @param name The attribute to get.
	 * @return The value of the specified attribute.  If the
	 * attribute is not set in this store then return null.
	 */
	public Object getProperty(String name)
	{
		// Returns null both for a missing attribute and a lookup error.
		AgiRowCursor cursor = findAttribute(name, false);
		if (cursor != null){
			return cursor.getProperty(VALUE);
		}else
			return null;
	}

	/**
	 * Sets the value of the specified attribute.  Attribute is added.
	 *
	 * @param name The attribute name to set.
	 * @param value The value of the attribute.
	 */
	public void setProperty(String name, String value)
	{
		// Creates the row when absent; if that fails the value is silently not stored.
		AgiRowCursor cursor = findAttribute(name, true);
		if (cursor != null)
			cursor.setProperty(VALUE, value);
	}

	/**
	 * Removes the specified attribute.
	 *
	 * @param name The attribute to delete.
	 */
	public void removeProperty(String name)
	{
		AgiRowCursor cursor = findAttribute(name, false);
		if (cursor != null)
			cursor.delete();
	}

	/**
	 * Linear scan from root; shares m_Cursor, so a returned cursor is valid only until the next
	 * lookup.
	 */
	private AgiRowCursor findAttribute(String name, boolean create)
	{
		try	{
			m_Cursor.gotoRoot();
			while (m_Cursor.gotoNext())
			{
				String attr = (String)m_Cursor.getProperty(ATTRIBUTENAME);
				if (attr.equalsIgnoreCase(name))
					return m_Cursor;
			}

			if (create){
				// New rows go after the last row visited, which keeps insertion order.
				m_Cursor.insertAfter();
				m_Cursor.setProperty(ATTRIBUTENAME, name);
				return m_Cursor;
			}
		} catch (AgoException ex)
		{
		}
		return null;
	}

	public AgiRowCursor getCursor()
	{
		return m_DataManager.getRootRowCursor();
	}
}
