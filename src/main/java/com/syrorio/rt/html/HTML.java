/*
 * Turns the text inside an HTML character reference into its character. It handles decimal or hex
 * numbers, five markup names, and the Latin-1 names held in order from code 160. Anything else
 * gives the marker 0xFFFF.
 */
package com.syrorio.rt.html;

/**
 * HTML character entities.
 */
public class HTML
{
	/** The Latin-1 entities, for the characters 160 to 255 in order. */
	private static final String[] LATIN1 = {
		"nbsp", "iexcl", "cent", "pound", "curren", "yen", "brvbar", "sect", "uml", "copy", "ordf",
		"laquo", "not", "shy", "reg", "macr", "deg", "plusmn", "sup2", "sup3", "acute", "micro",
		"para", "middot", "cedil", "sup1", "ordm", "raquo", "frac14", "frac12", "frac34", "iquest",
		"Agrave", "Aacute", "Acirc", "Atilde", "Auml", "Aring", "AElig", "Ccedil", "Egrave",
		"Eacute", "Ecirc", "Euml", "Igrave", "Iacute", "Icirc", "Iuml", "ETH", "Ntilde", "Ograve",
		"Oacute", "Ocirc", "Otilde", "Ouml", "times", "Oslash", "Ugrave", "Uacute", "Ucirc", "Uuml",
		"Yacute", "THORN", "szlig", "agrave", "aacute", "acirc", "atilde", "auml", "aring", "aelig",
		"ccedil", "egrave", "eacute", "ecirc", "euml", "igrave", "iacute", "icirc", "iuml", "eth",
		"ntilde", "ograve", "oacute", "ocirc", "otilde", "ouml", "divide", "oslash", "ugrave",
		"uacute", "ucirc", "uuml", "yacute", "thorn", "yuml" };

	/**
	 * The character of an entity given without its "&" and ";": a name ("amp", "eacute") or a
	 * number ("#233", "#xE9"). 0xFFFF when it is none.
	 */
	public static char translateEscapeSequence(String name)
	{
		if (name.startsWith("#"))
		{
			try
			{
				// A lone "#" is not hex; substring(1) is then empty, parseInt throws, and the
				// catch returns the marker.
				boolean hex = name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X');
				int c = Integer.parseInt(name.substring(hex ? 2 : 1), hex ? 16 : 10);
				// Negative values and values from 0xFFFF up, such as "#x1F600", also give the
				// marker, because they do not fit a char below it.
				return (c >= 0 && c < 0xFFFF) ? (char) c : (char) 0xFFFF;
			}
			catch (NumberFormatException ex)
			{
				return (char) 0xFFFF;
			}
		}
		if (name.equals("amp"))
			return '&';
		if (name.equals("lt"))
			return '<';
		if (name.equals("gt"))
			return '>';
		if (name.equals("quot"))
			return '"';
		if (name.equals("apos"))
			return '\'';
		for (int i = 0; i < LATIN1.length; i++)
		{
			// Matching is case-sensitive, which keeps pairs like Eacute and eacute apart. The
			// index is the offset from 160, so eacute at index 73 gives 233.
			if (LATIN1[i].equals(name))
				return (char) (160 + i);
		}
		return (char) 0xFFFF;
	}
}
