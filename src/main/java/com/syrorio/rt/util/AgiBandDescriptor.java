package com.syrorio.rt.util;

/**
 * Describes the columns of a band of a view.
 */
public interface AgiBandDescriptor
{
	public int getColumnCount();

	/**
	 * The index means the same column here as in getColumnType.
	 */
	public String getColumnName(int index);

	/** @return the column's data type letter */
	public char getColumnType(int index);
}
