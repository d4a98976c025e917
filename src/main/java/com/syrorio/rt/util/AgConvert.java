package com.syrorio.rt.util;

import java.math.BigDecimal;
import java.sql.Time;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Conversions between the value types of data columns. A column type is a character:
 * 'S' String, 'c' Char, 'b' Boolean, 'B' Byte, 's' Short, 'i' Int, 'l' Long, 'f' Float,
 * 'd' Double, 'N' Numeric (BigDecimal), 'D' Date, 't' Time, 'T' Timestamp (the java.sql
 * classes); other types (binary, links, UUIDs) are kept as they are.
 */
public class AgConvert
{
	/**
	 * True when the values are equal, also across types: numbers by value, other values of
	 * different types by their text (so 1, 1L and "1" are equal).
	 */
	public static boolean equals(Object a, Object b)
	{
		// Two nulls are equal; one null is never equal to a value.
		if (a == null || b == null)
			return a == b;
		if (a.equals(b))
			return true;
		// Compared by value, ignoring scale: 1, 1.0 and "1.0" are equal, and so are true and 1.
		if (a instanceof Number || b instanceof Number)
		{
			BigDecimal x = toBigDecimal(a);
			BigDecimal y = toBigDecimal(b);
			// When either side is not numeric, the text comparison below decides.
			if (x != null && y != null)
				return x.compareTo(y) == 0;
		}
		return toString(a).equals(toString(b));
	}

	/**
	 * The text of a value: numbers without exponent or grouping, dates as "yyyy-mm-dd", times as
	 * "hh:mm:ss", timestamps as "yyyy-mm-dd hh:mm:ss.f". Null stays null.
	 */
	public static String toString(Object value)
	{
		if (value == null)
			return null;
		if (value instanceof BigDecimal)
			return ((BigDecimal) value).toPlainString();
		// A plain Date, but none of the java.sql kinds, is written as Timestamp text in the
		// default time zone.
		if (value instanceof Date && !(value instanceof java.sql.Date || value instanceof Time || value instanceof Timestamp))
			return new Timestamp(((Date) value).getTime()).toString();
		return value.toString();
	}

	/**
	 * Like toString(value); a plain java.util.Date is written in the given time zone with the
	 * locale's digits ("yyyy-MM-dd HH:mm:ss").
	 */
	public static String toString(Object value, Locale locale, String timeZone)
	{
		if (value instanceof Date && !(value instanceof java.sql.Date || value instanceof Time || value instanceof Timestamp))
		{
			SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", locale);
			f.setTimeZone(TimeZone.getTimeZone(timeZone));
			return f.format((Date) value);
		}
		return toString(value);
	}

	/** The value converted to a column type; IllegalArgumentException when it cannot be. */
	public static Object toType(Object value, char type)
	{
		if (value == null)
			return null;
		// Only String values get s. Any other non-Date value asked for as 'D', 't' or 'T' fails
		// and ends as IllegalArgumentException.
		String s = (value instanceof String) ? ((String) value).trim() : null;
		try
		{
			switch (type)
			{
				case 'S':
					return toString(value);
				case 'c':
					// Only the first character is kept. Empty text throws and ends as
					// IllegalArgumentException.
					return (value instanceof Character) ? value : Character.valueOf(toString(value).charAt(0));
				case 'b':
					return Boolean.valueOf(toPrimitiveBoolean(value));
				case 'B':
					// The exact conversions fail on a fraction or out-of-range value: 2.0 gives 2,
					// while 1.5 or 300 fail for Byte.
					return Byte.valueOf(number(value).byteValueExact());
				case 's':
					return Short.valueOf(number(value).shortValueExact());
				case 'i':
					return Integer.valueOf(number(value).intValueExact());
				case 'l':
					return Long.valueOf(number(value).longValueExact());
				case 'f':
					// Float and Double conversions round without failing.
					return Float.valueOf(number(value).floatValue());
				case 'd':
					return Double.valueOf(number(value).doubleValue());
				case 'N':
					return number(value);
				case 'D':
					if (value instanceof Date)
						return new java.sql.Date(((Date) value).getTime());
					return java.sql.Date.valueOf(s);
				case 't':
					if (value instanceof Date)
						return new Time(((Date) value).getTime());
					return Time.valueOf(s);
				case 'T':
					if (value instanceof Date)
						return new Timestamp(((Date) value).getTime());
					// A ten-character, date-only text gets " 00:00:00" appended, so it parses as
					// midnight.
					return Timestamp.valueOf(s.length() == 10 ? s + " 00:00:00" : s);
				default:
					return value;
			}
		}
		catch (RuntimeException ex)
		{
			// Every runtime failure above ends here, reporting the value and the type.
			throw new IllegalArgumentException("Cannot convert \"" + value + "\" to type " + type);
		}
	}

	private static BigDecimal number(Object value)
	{
		BigDecimal d = toBigDecimal(value);
		if (d == null)
			throw new NumberFormatException(String.valueOf(value));
		return d;
	}

	/** The value as a BigDecimal, or null when it is not a number. */
	private static BigDecimal toBigDecimal(Object value)
	{
		try
		{
			if (value instanceof BigDecimal)
				return (BigDecimal) value;
			if (value instanceof Double || value instanceof Float)
				return new BigDecimal(value.toString());
			if (value instanceof Number)
				return BigDecimal.valueOf(((Number) value).longValue());
			if (value instanceof Boolean)
				return ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
			// Anything else is read from its trimmed text, e.g. " 12.5 " gives 12.5. Text that is
			// not a number gives null.
			return new BigDecimal(value.toString().trim());
		}
		catch (RuntimeException ex)
		{
			return null;
		}
	}

	/** The value as an Integer, or null when it is not a whole number. */
	public static Integer toInteger(Object value)
	{
		BigDecimal d = (value == null) ? null : toBigDecimal(value);
		try
		{
			// intValueExact fails on a fraction or an out-of-range value, giving null: "2.0" gives
			// 2, "2.5" null.
			return (d == null) ? null : Integer.valueOf(d.intValueExact());
		}
		catch (ArithmeticException ex)
		{
			return null;
		}
	}

	/** The value as a Double, or null when it is not a number. */
	public static Double toDouble(Object value)
	{
		BigDecimal d = (value == null) ? null : toBigDecimal(value);
		return (d == null) ? null : Double.valueOf(d.doubleValue());
	}

	/** The value as an int; 0 when it is not a whole number. */
	public static int toPrimitiveInteger(Object value)
	{
		Integer i = toInteger(value);
		return (i == null) ? 0 : i.intValue();
	}

	/** The text as an int; 0 when it is not a whole number. */
	public static int toInt(String s)
	{
		return toPrimitiveInteger(s);
	}

	/** True for Boolean true, a non-zero number, or the text "true", "yes", "on" or a non-zero number. */
	public static boolean toPrimitiveBoolean(Object value)
	{
		if (value instanceof Boolean)
			return ((Boolean) value).booleanValue();
		if (value == null)
			return false;
		String s = value.toString().trim();
		// The words match in any case. "no", "off" and "false" fail the number parse below and
		// give false.
		if (s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes") || s.equalsIgnoreCase("on"))
			return true;
		BigDecimal d = toBigDecimal(value);
		return d != null && d.signum() != 0;
	}
}
