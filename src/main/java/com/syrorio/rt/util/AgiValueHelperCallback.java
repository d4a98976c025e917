package com.syrorio.rt.util;

/**
 * The text control an AgoValueHelper keeps a typed value for.
 */
public interface AgiValueHelperCallback
{
	public String getText();

	/** Shows the text; a change source of -1 fires no property change. */
	public void _setText(String text, int changeSource);

	public String format(Object value, String pattern, int newStyle, int oldStyle);

	public Object parse(int datatype, String text, String pattern, int newStyle, int oldStyle)
		throws IllegalArgumentException;
}
