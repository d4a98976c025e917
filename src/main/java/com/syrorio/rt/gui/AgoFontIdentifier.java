package com.syrorio.rt.gui;

import java.awt.Font;

/**
 * The AgoFontIdentifier class stores font information
 */

public class AgoFontIdentifier implements Cloneable
{
	/**
	 * Values match java.awt.Font styles, so BOLD+ITALIC is 3.
	 */
	public final static int PLAIN  = 0;
	public final static int BOLD   = 1;
	public final static int ITALIC = 2;

	private String  m_name;
	private int     m_style;
	private int     m_size;

	/**
	 * Create a new font identifier object.
	 * Construct the font identifier based on the
	 * arguments passed.
	 *
	 * @param name the name of the font.
	 * @param style the style of the font.
	 * @param size the size of the font.
	 * @force
	 */
	public AgoFontIdentifier(String name, int style, int size)
	{
		m_name  = name;
		m_style = style;
		m_size  = size;
	}

	/**
	 * Create a new font identifier object.
	 * Construct the font identifier based on
	 * the passed font object.
	 *
	 * @param font the font to take name, style and size from.
	 * @force
	 */
	public AgoFontIdentifier(Font font)
	{
		m_name  = font.getName();
		m_style = font.getStyle();
		m_size  = font.getSize();
	}

	/**
	 * Create a new font identifier object.
	 * Construct the font identifier based on
	 * the passed font identifier object.
	 *
	 * @param fi the font identifier to copy.
	 * @force
	 */
	public AgoFontIdentifier(AgoFontIdentifier fi)
	{
		m_name  = fi.getName();
		m_style = fi.getStyle();
		m_size  = fi.getSize();
	}

	/**
	 * Get the name of the font.
	 *
	 * @return The name of the font.
	 * @see setName
	 * @force
	 */
	public String getName()
	{
		return(m_name);
	}

	/**
	 * Set the name of the font.
	 *
	 * @param name The new name of the font.
	 * @see getName
	 * @force
	 */
	public void setName(String name)
	{
		m_name=name;
	}

	/**
	 * Returns the style of the font.  Usually
	 * PLAIN, BOLD or ITALIC.
	 *
	 * @see setStyle
	 * @force
	 */
	public int getStyle()
	{
		return(m_style);
	}

	/**
	 * Set the style of the font.  Usually
	 * PLAIN, BOLD or ITALIC.
	 *
	 * @param style the new style of the font.
	 * @see getStyle
	 * @force
	 */
	public void setStyle(int style)
	{
		m_style=style;
	}

	/**
	 * Get the size of the font.
	 *
	 * @return The size of the font.
	 * @see setSize
	 * @force
	 */
	public int getSize()
	{
		return(m_size);
	}

	/**
	 * Set the size of the font.
	 *
	 * @param size the new size of the font.
	 * @see getSize
	 * @force
	 */
	public void setSize(int size)
	{
		m_size=size;
	}

	/**
	 * Scale the font.
	 *
	 * @param delta the amount to scale the font size.
	 * @param minsize the minimum size allowed for the scaled component.
	 * @param maxsize the maximum size allowed for the scaled component.
	 * @see getSize
	 * @force
	 */
	public void scale(int delta, int minsize, int maxsize)
	{
		// Delta may be negative; the result is always clamped into minsize to maxsize, minsize
		// checked first.
		m_size += delta;

		if(m_size < minsize)
		{
			m_size = minsize;
		}
		else if(m_size > maxsize)
		{
			m_size = maxsize;
		}
	}

	/**
	 * Overrides Object::hashCode()
	 *
	 * @see Object#hashCode
	 * @force
	 */
	public int hashCode()
	{
		// Must stay consistent with equals, which compares these same three fields; a null name
		// throws here.
		return(m_name.hashCode() + (m_style * 107) + m_size);
	}

	/**
	 * Overrides Object::equals()
	 * Returns true if the given object is a font
	 * identifier and refers to the same font as
	 * this object references.
	 *
	 * @see Object#equals
	 * @see hashCode
	 * @param obj the object to be compared for equality
	 * with this object.
	 * @force
	 */
	public boolean equals(Object obj)
	{
		if(obj instanceof AgoFontIdentifier)
		{
			AgoFontIdentifier fi = (AgoFontIdentifier) obj;
			if(fi.m_name.equals(m_name) && (fi.m_style == m_style) && (fi.m_size == m_size))
				return(true);
			else
				return(false);
		}
		else
			return(false);
	}

	/**
	 * Overrides Object::clone()
	 * This method creates a copy of this
	 * AgoFontIdentifier.
	 *
	 * @see Object#clone
	 * @force
	 */
	public Object clone()
	{
		try
		{
			// Shallow copy; the name string is shared.
			return super.clone();
		}
		catch(CloneNotSupportedException e)
		{
		}
		throw new InternalError();
	}

	/**
	 * Overrides Object::toString()
	 * This method converts this AgoFontIdentifier
	 * to a viewable string.
	 *
	 * @see Object#toString
	 */
	public String toString()
	{
	   String s = m_name+" "+m_size;
		switch(m_style)
		{
			case PLAIN:
				return(s);
			case BOLD:
				return(s+" Bold");
			case ITALIC:
				return(s+" Italic");
			// The combined style is handled as its own case.
			case (BOLD+ITALIC):
				return(s+" Bold Italic");
			default:
				return(s+" Invalid style");
		}
	}
};
