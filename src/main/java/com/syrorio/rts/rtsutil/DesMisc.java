package com.syrorio.rts.rtsutil;

import com.syrorio.rt.util.AgFormat;
import com.syrorio.rt.util.AgMetaData;

/**
 * Designer helpers: the named display styles of text fields, and design-only metadata.
 * <p>
 * A display format is either a pattern or a style name "__Ag__" + name + "Style": for dates
 * and times Full, Long, Medium, Short and Short4, for numbers Number, Currency, Percent and
 * Integer. Their ids are AgFormat's styles.
 */
public class DesMisc
{
	/**
	 * Names and ids pair up by index, so the two arrays of each kind must keep the same length and
	 * order.
	 */
	private static final String[] DATE_STYLES = { "Full", "Long", "Medium", "Short", "Short4" };
	private static final int[] DATE_IDS = { AgFormat.FULL, AgFormat.LONG, AgFormat.MEDIUM, AgFormat.SHORT, AgFormat.SHORT_4 };
	private static final String[] NUMBER_STYLES = { "Number", "Currency", "Percent", "Integer" };
	private static final int[] NUMBER_IDS = { AgFormat.NUMBER, AgFormat.CURRENCY, AgFormat.PERCENT, AgFormat.INTEGER };

	/** The style id of a style name, or null when s names no style. */
	public static Integer getStyleFromString(String s)
	{
		// Date styles are searched first; a name present in both tables would give the date id.
		Integer style = find(s, DATE_STYLES, DATE_IDS);
		return (style != null) ? style : find(s, NUMBER_STYLES, NUMBER_IDS);
	}

	/** The name of a date or time style id, or null. */
	public static String getStringFromDateStyle(Integer style)
	{
		return name(style, DATE_STYLES, DATE_IDS);
	}

	/** The name of a number style id, or null. */
	public static String getStringFromNumberStyle(Integer style)
	{
		return name(style, NUMBER_STYLES, NUMBER_IDS);
	}

	/**
	 * Takes the designer's own nodes (typed "DesignInfo") out of a design meta, from its
	 * children, or with deep from the whole tree under it. A null meta is left alone.
	 */
	public static void stripDesignInfo(AgMetaData meta, boolean deep)
	{
		if (meta == null)
			return;
		AgMetaData next;
		for (AgMetaData c = meta.getFirstChild(); c != null; c = next)
		{
			// The next sibling is taken before c may be removed, so a removal does not cut the
			// walk short.
			next = c.getNextMetaData();
			if ("DesignInfo".equals(c.getType()))
				c.remove();
			else if (deep)
				stripDesignInfo(c, true);
		}
	}

	private static Integer find(String s, String[] names, int[] ids)
	{
		for (int i = 0; i < names.length; i++)
		{
			// For example "__Ag__ShortStyle" matches "Short" and gives AgFormat.SHORT. A null s
			// matches nothing.
			if (("__Ag__" + names[i] + "Style").equals(s))
				return Integer.valueOf(ids[i]);
		}
		return null;
	}

	private static String name(Integer style, String[] names, int[] ids)
	{
		// A null style skips the loop and gives null.
		for (int i = 0; style != null && i < ids.length; i++)
		{
			if (ids[i] == style.intValue())
				return "__Ag__" + names[i] + "Style";
		}
		return null;
	}
}
