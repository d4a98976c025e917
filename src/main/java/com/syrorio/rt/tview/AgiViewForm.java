package com.syrorio.rt.tview;

import com.syrorio.rt.util.AgiRowCursor;

/**
 * A form displaying data within a view format. Sits in a row.
 */
public interface AgiViewForm
{
	/**
	 * Call during row format to initialize for use with the specified row and its data.
	 */
	public void initViewForm(AgiRowCursor rowcursor, Object valuetopresent);
}
