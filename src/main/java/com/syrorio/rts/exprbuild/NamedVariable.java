package com.syrorio.rts.exprbuild;

/**
 * A variable that expressions can name, e.g. "bean.column": its name, data type letter and id,
 * with an optional caption, help text, flags and value.
 */
public class NamedVariable
{
	private String m_name;
	private char m_type;
	private int m_id;
	private String m_caption;
	private String m_help;
	private int m_flags;
	private Object m_value;

	/**
	 * Stores the arguments as given, with no checks. Only the name is read back, through toString.
	 */
	public static NamedVariable fromData(String name, char type, int id, String caption, String help, int flags, Object value)
	{
		NamedVariable v = new NamedVariable();
		v.m_name = name;
		v.m_type = type;
		v.m_id = id;
		v.m_caption = caption;
		v.m_help = help;
		v.m_flags = flags;
		v.m_value = value;
		return v;
	}

	public String toString()
	{
		return m_name;
	}
}
