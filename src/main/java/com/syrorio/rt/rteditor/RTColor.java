package com.syrorio.rt.rteditor;

import java.awt.Color;
import java.util.Hashtable;

/**
 * A colour of the page model: wraps an AWT colour, reads HTML colour names and #RRGGBB values and
 * writes the #RRGGBB form. Two RTColors are equal when their RGB values are.
 */
public class RTColor
{
	public static final RTColor BLACK = new RTColor(new Color(0x000000));
	public static final RTColor WHITE = new RTColor(new Color(0xFFFFFF));
	public static final RTColor GRAY = new RTColor(new Color(0x808080));
	public static final RTColor LIGHTGREY = new RTColor(new Color(0xC0C0C0));
	public static final RTColor DARKGRAY = new RTColor(new Color(0x404040));
	public static final RTColor RED = new RTColor(new Color(0xFF0000));
	public static final RTColor GREEN = new RTColor(new Color(0x008000));
	public static final RTColor BLUE = new RTColor(new Color(0x0000FF));
	public static final RTColor YELLOW = new RTColor(new Color(0xFFFF00));
	public static final RTColor PURPLE = new RTColor(new Color(0x800080));
	public static final RTColor BROWN = new RTColor(new Color(0xA52A2A));
	public static final RTColor LIGHTYELLOW = new RTColor(new Color(0xFFFFE0));
	public static final RTColor LIGHTGREEN = new RTColor(new Color(0x90EE90));

	private static final Hashtable m_Names = new Hashtable();

	static
	{
		// Entries come in name, colour pairs. Several names share one instance, so "gray" and
		// "grey" both give GRAY.
		Object[] named = {
			"black", BLACK, "white", WHITE, "gray", GRAY, "grey", GRAY, "silver", LIGHTGREY,
			"lightgrey", LIGHTGREY, "lightgray", LIGHTGREY, "darkgray", DARKGRAY, "darkgrey", DARKGRAY,
			"red", RED, "green", GREEN, "blue", BLUE, "yellow", YELLOW, "purple", PURPLE,
			"brown", BROWN, "lightyellow", LIGHTYELLOW, "lightgreen", LIGHTGREEN,
			"maroon", new RTColor(new Color(0x800000)), "fuchsia", new RTColor(new Color(0xFF00FF)),
			"lime", new RTColor(new Color(0x00FF00)), "olive", new RTColor(new Color(0x808000)),
			"navy", new RTColor(new Color(0x000080)), "teal", new RTColor(new Color(0x008080)),
			"aqua", new RTColor(new Color(0x00FFFF)) };
		for (int i = 0; i < named.length; i += 2)
			m_Names.put(named[i], named[i + 1]);
	}

	public Color m_ColorInstance;

	public RTColor(Color color)
	{
		m_ColorInstance = color;
	}

	/**
	 * Reads a colour name or a hex value with or without its leading '#'. Null gives null, a value
	 * that is neither gives BLACK.
	 */
	public static RTColor getColor(String s)
	{
		if (s == null)
			return null;
		s = s.trim();
		// Names match after trimming and lower-casing, so " Red " gives RED.
		RTColor named = (RTColor)m_Names.get(s.toLowerCase());
		if (named != null)
			return named;
		String hex = s.startsWith("#") ? s.substring(1) : s;
		// Only exactly six hex digits are read. "#FFF" or a five-digit value falls through to
		// BLACK.
		if (hex.length() == 6)
		{
			try
			{
				return new RTColor(new Color(Integer.parseInt(hex, 16)));
			}
			catch (NumberFormatException e)
			{
			}
		}
		return BLACK;
	}

	/**
	 * The HTML form of the colour, "#RRGGBB".
	 */
	public String getColorString()
	{
		// The mask drops the alpha byte that getRGB puts in the top bits. toHexString also drops
		// leading zeros.
		String hex = Integer.toHexString(m_ColorInstance.getRGB() & 0xFFFFFF).toUpperCase();
		// Pads back to six digits: for 0x0000FF, hex is "FF" and the prefix "#0000" gives
		// "#0000FF".
		return "#000000".substring(0, 7 - hex.length()) + hex;
	}

	public boolean equals(Object o)
	{
		// getRGB includes alpha, so colours that differ only in alpha are unequal.
		return (o instanceof RTColor)
			&& ((RTColor)o).m_ColorInstance.getRGB() == m_ColorInstance.getRGB();
	}

	public int hashCode()
	{
		// Uses the same getRGB value as equals, so equal colours hash alike.
		return m_ColorInstance.getRGB();
	}
}
