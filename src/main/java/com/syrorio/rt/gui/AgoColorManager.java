package com.syrorio.rt.gui;

import java.awt.Color;
import java.util.Hashtable;

/**
 * The AgoColorManager class caches Color objects
 * keyed by their RGB value.
 *
 * @see java.awt.Color
 */

public class AgoColorManager
{
	/**
	 * Created lazily and not synchronized, so concurrent first calls may each create a map.
	 */
	private static Hashtable m_colors;

	/**
	 * Returns a shared Color per 24-bit RGB; components are masked to their low 8 bits, so 256
	 * acts as 0.
	 */
	static public final Color getColor(int red, int green, int blue)
	{
		if(m_colors == null)
		{
			m_colors = new Hashtable();
		}

		int    rgb   = (((red & 0xFF) << 16) | ((green & 0xFF) << 8) | ((blue & 0xFF) << 0));
		Integer key   = new Integer(rgb);
		Color  color;

		if((color = (Color)(m_colors.get(key))) == null)
		{
			color = new Color(rgb);
			m_colors.put(key,color);
		}

		return(color);
	}
}
