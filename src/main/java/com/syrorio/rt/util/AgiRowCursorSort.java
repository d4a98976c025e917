package com.syrorio.rt.util;

/**
 * A row cursor whose rows can be sorted.
 */
public interface AgiRowCursorSort
{
	/**
	 * Sorts the rows of the named band (all rows when null) on the given columns.
	 */
	public void rowCursorSort(String sortName, String[] columnNames, boolean[] isAscending)
		throws AgoSecurityException, AgoTransientSystemException, AgoUnrecoverableSystemException;
}
