package com.syrorio.rt.util;

/**
 * Something that shows a status line.
 */
public interface AgiStatusDisplay
{
	void displayStatus(String strStatus);
}
