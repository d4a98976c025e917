package com.syrorio.rt.util;

import java.text.ParseException;

/**
 * The display format of a column: a pattern or a display style (see AgFormat) for a column
 * type (see AgConvert).
 */
public class AgFormatDesc
{
	private String m_pattern;
	private int m_style = AgFormat.NONE;
	private char m_datatype;

	public AgFormatDesc(String pattern, char datatype)
	{
		m_pattern = pattern;
		m_datatype = datatype;
	}

	public AgFormatDesc(int style, char datatype)
	{
		m_style = style;
		m_datatype = datatype;
	}

	public String getPattern()
	{
		return m_pattern;
	}

	public int getStyle()
	{
		return m_style;
	}

	public char getDatatype()
	{
		return m_datatype;
	}

	/** The value as it is displayed. */
	public String format(Object value)
	{
		// The one style serves as date style, time style and number style.
		return AgFormat.format(value, m_pattern, m_style, m_style);
	}

	/** Text typed in this format, read and given back as the value's plain text (AgConvert.toString). */
	public String canonicalize(String text) throws ParseException
	{
		try
		{
			// The result is the value's plain text, whatever display format was typed.
			return AgConvert.toString(AgParse.parse(m_datatype, text, m_pattern, m_style, m_style));
		}
		catch (IllegalArgumentException ex)
		{
			// The offset is always 0; the message is the rejected text.
			throw new ParseException(text, 0);
		}
	}
}
