package com.syrorio.rt.util;

/**
 * What a view needs of a row cursor besides moving: child counts and the display number it
 * keeps for each row.
 */
public interface AgiRowCursorViewSupport
{
	/** @return the number of children of the current row */
	public int getChildEntryCount();

	public int getDisplayEntryNumber();

	public void setDisplayEntryNumber(int number);
}
