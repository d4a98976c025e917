package com.syrorio.rt.util;

import java.sql.Time;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Formats values for display, by a pattern (DecimalFormat for numbers, SimpleDateFormat for
 * dates and times) or else by display styles, in the default locale.
 * <p>
 * Styles (-1: none): for dates and times FULL, LONG, MEDIUM, SHORT (the java.text.DateFormat
 * values) and SHORT_4, a short date with a four-digit year; for numbers NUMBER, CURRENCY,
 * PERCENT and INTEGER. A date style and a time style are given; timestamps use both.
 */
public class AgFormat
{
	public static final int NONE = -1;
	public static final int FULL = DateFormat.FULL;
	public static final int LONG = DateFormat.LONG;
	public static final int MEDIUM = DateFormat.MEDIUM;
	public static final int SHORT = DateFormat.SHORT;
	/**
	 * 4 lies outside the DateFormat styles 0..3. It is turned into SHORT before a format is built.
	 */
	public static final int SHORT_4 = 4;
	/**
	 * The number styles reuse 0..3 and are passed in the date style argument.
	 */
	public static final int NUMBER = 0;
	public static final int CURRENCY = 1;
	public static final int PERCENT = 2;
	public static final int INTEGER = 3;

	/** The value by the pattern, or as plain text without one. */
	public static String format(Object value, String pattern)
	{
		return format(value, pattern, NONE, NONE);
	}

	/** The value by the pattern, or else by the date and time styles; "" for null. */
	public static String format(Object value, String pattern, int dateStyle, int timeStyle)
	{
		if (value == null)
			return "";
		// java.sql.Date formats as a date only, Time as a time only, and other Dates as date and
		// time.
		Format f = getFormat(value instanceof Number, value instanceof java.sql.Date, value instanceof Time,
			pattern, dateStyle, timeStyle);
		// A value that is neither a number nor a date is written as plain text, even when a format
		// was built.
		if (f != null && (value instanceof Number || value instanceof Date))
			return f.format(value);
		return AgConvert.toString(value);
	}

	/**
	 * The java.text format for a number or a date, time or timestamp value, or null when neither
	 * a pattern nor a style is given.
	 */
	static Format getFormat(boolean number, boolean date, boolean time, String pattern, int dateStyle, int timeStyle)
	{
		if (pattern != null && pattern.length() > 0)
			return number ? (Format) new DecimalFormat(pattern) : new SimpleDateFormat(pattern);
		if (number)
		{
			// Only dateStyle selects the number style; timeStyle is ignored for numbers.
			switch (dateStyle)
			{
				case NUMBER: return NumberFormat.getNumberInstance();
				case CURRENCY: return NumberFormat.getCurrencyInstance();
				case PERCENT: return NumberFormat.getPercentInstance();
				case INTEGER: return NumberFormat.getIntegerInstance();
				default: return null;
			}
		}
		if (dateStyle == NONE && timeStyle == NONE)
			return null;
		int ds = (dateStyle == NONE) ? SHORT : dateStyle;
		// A missing time style follows the date style: (MEDIUM, NONE) gives a medium date and a
		// medium time.
		int ts = (timeStyle == NONE) ? ds : timeStyle;
		if (ds == SHORT_4)
			ds = SHORT;
		if (ts == SHORT_4)
			ts = SHORT;
		DateFormat f = date ? DateFormat.getDateInstance(ds) : time ? DateFormat.getTimeInstance(ts)
			: DateFormat.getDateTimeInstance(ds, ts);
		// Four-digit years come only from a SHORT_4 date style. A SHORT_4 time style is plain
		// SHORT.
		if (dateStyle == SHORT_4 && f instanceof SimpleDateFormat)
		{
			SimpleDateFormat sf = (SimpleDateFormat) f;
			// Each whole run of y becomes yyyy: "M/d/yy" turns into "M/d/yyyy".
			sf.applyPattern(sf.toPattern().replaceAll("\\by+\\b", "yyyy"));
		}
		return f;
	}
}
