package com.syrorio.rt.util;

/**
 * Enumerates rows as row cursors.
 */
public interface AgiRowEnumerator
{
	public boolean hasMoreRows();

	public AgiRowCursor getNextRow();
}
