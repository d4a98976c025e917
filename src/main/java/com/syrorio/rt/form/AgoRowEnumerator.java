/*
 * Walks the row enumeration of a TViewDisplay and wraps each DataCursor it yields in a new
 * AgoRowCursor, so callers see rows through the AgiRowCursor type.
 */
package com.syrorio.rt.form;

import com.syrorio.rt.tview.TViewDisplay;
import com.syrorio.rt.tview.TViewSelectionEnumeration;
import com.syrorio.rt.util.AgiRowCursor;
import com.syrorio.rt.util.AgiRowEnumerator;
import com.syrorio.rt.util.AgoRowCursor;
import com.syrorio.rt.util.DataCursor;

/**
 *	Control oriented version of DataCursor Enumeration type.
 */
public class AgoRowEnumerator implements AgiRowEnumerator {
	///////////////////////////////////////////////////////////////////////////
	// Member variables.
	///////////////////////////////////////////////////////////////////////////
	/** The enumeration. */
	private TViewSelectionEnumeration m_enum;
	
	///////////////////////////////////////////////////////////////////////////
	// Constructors.
	///////////////////////////////////////////////////////////////////////////
	public AgoRowEnumerator (TViewDisplay rows) {
		m_enum = rows.getRowEnumerator();
	}
	
	///////////////////////////////////////////////////////////////////////////
	// General methods.
	///////////////////////////////////////////////////////////////////////////
	/**	Returns whether we have more rows or not. */
	public boolean hasMoreRows () {
		// A null enumeration is treated as having no rows.
		if (m_enum!=null)
			return m_enum.hasMoreElements();
		return false;
	}
	
	/**	Returns the next object. */
	public AgiRowCursor getNextRow () {
		// This step has no null check on the enumeration, so call it only after hasMoreRows
		// returns true.
		DataCursor cur = (DataCursor)m_enum.nextElement();
		// A null element yields null rather than an empty cursor.
		if (cur == null)
		    return null;
		AgoRowCursor agoCur = new AgoRowCursor();
		agoCur.setCursor(cur);
		return agoCur;
	}
}
