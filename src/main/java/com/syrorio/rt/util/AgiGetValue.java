package com.syrorio.rt.util;

/**
 * Supplies computed values for rows, such as a form's expressions.
 */
public interface AgiGetValue
{
	/**
	 * @param cursor the row
	 * @param column the number of the value asked for
	 */
	public Object ag_getValue(DataCursor cursor, int column, Object rowKey, Object tag);

	/** @return whether the value was taken */
	public boolean ag_setValue(DataCursor cursor, int column, Object rowKey, Object tag, Object value);
}
