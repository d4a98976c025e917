package com.syrorio.rt.jform;

/**
 * Storage class to hold the field's text and value together
 * so that we can respond to the two separately.
 *
 */
public class AgoDisplayValue
{
	/**
	 * Create a new instance of this class with the specified display text
	 * and value.
	 *
	 * @param t User display value
	 * @param u User data
	 */
	public AgoDisplayValue(
	String t,
	Object u)
	{
		this.m_title	= t;
		this.m_data		= u;
	}

	/**
	 * Returns the title of this object.
	 *
	 * @return the title of the object
	 */
	public String toString()
	{
		return this.m_title;
	}

	/**
	 * Returns the user data associated with this object.
	 *
	 * @return the user data associated with the object
	 */
	public Object getUserData()
	{
		// With no data the title doubles as the value, so getUserData never returns null for a
		// non-null title.
		if (this.m_data != null)
		{
			return this.m_data;
		}
		else
		{
			return this.m_title;
		}
	}

	/**
	 * Convenience method for extracting the user data from various kinds of objects.
	 * Handles the case where <B>value</B> is not an instance of AgoDisplayValue, or
	 * <B>value</B> is null
	 *
	 * @param value Display value (or arbitrary AWT component)
	 */
	public static Object extractUserData(
	Object value)
	{
		if (value != null
		&&	(value instanceof AgoDisplayValue))
		{
			return ((AgoDisplayValue)value).getUserData();
		}
		else
		{
			return value;
		}
	}

	/**
	 * A plain title string is returned when there is no data, so callers must accept either a
	 * String or an AgoDisplayValue; extractUserData handles both.
	 */
	static Object create(
	String title,
	Object data)
	{
		if (data != null)
		{
			return new AgoDisplayValue(title, data);
		}
		else
		{
			return title;
		}
	}

	/**
	 * Stores the visible display title.
	 */
	private String	m_title;

	/**
	 * Stores the data object.
	 */
	private Object	m_data;
}
