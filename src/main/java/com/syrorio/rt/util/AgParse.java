package com.syrorio.rt.util;

import java.text.Format;
import java.text.ParsePosition;

/**
 * Reads values typed by the user back into values of a column type (see AgConvert), by the
 * same pattern or styles AgFormat wrote them with.
 */
public class AgParse
{
	/**
	 * The text as a value of the type; null for empty text. IllegalArgumentException when the
	 * text does not fit the format or the type.
	 */
	public static Object parse(int type, String text, String pattern, int dateStyle, int timeStyle)
		throws IllegalArgumentException
	{
		if (text == null || text.trim().length() == 0)
			return null;
		char t = (char) type;
		boolean number = "BsilfdN".indexOf(t) >= 0;
		boolean dateLike = t == 'D' || t == 't' || t == 'T';
		Format f = (number || dateLike) ? AgFormat.getFormat(number, t == 'D', t == 't', pattern, dateStyle, timeStyle) : null;
		// Types that are neither numbers nor dates reach AgConvert as the trimmed text.
		Object value = text.trim();
		if (f != null)
		{
			ParsePosition pos = new ParsePosition(0);
			String s = text.trim();
			value = f.parseObject(s, pos);
			// The whole trimmed text must be used. A number format parses "12abc" as 12, so a
			// partial match is refused.
			if (value == null || pos.getIndex() != s.length())
				throw new IllegalArgumentException("\"" + text + "\" does not match the format");
		}
		return AgConvert.toType(value, t);
	}
}
