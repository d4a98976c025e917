package com.syrorio.rt.form;

import com.syrorio.rt.tview.TViewDisplay;
import com.syrorio.rt.tview.TViewSelectionEnumeration;
import com.syrorio.rt.util.DataCursor;

/**
 *	Control oriented version of DataCursor Enumeration type.
 */
public class AgoNodeEnumerator {
	///////////////////////////////////////////////////////////////////////////
	// Member variables.
	///////////////////////////////////////////////////////////////////////////
	/** The enumeration. */
	private TViewSelectionEnumeration m_enum;
	
	///////////////////////////////////////////////////////////////////////////
	// Constructors.
	///////////////////////////////////////////////////////////////////////////
	public AgoNodeEnumerator (TViewDisplay nodes) {
		// The row enumerator is taken once at construction, so later changes to the display are
		// not reflected.
		m_enum = nodes.getRowEnumerator();
	}
	
	///////////////////////////////////////////////////////////////////////////
	// General methods.
	///////////////////////////////////////////////////////////////////////////
	/**	Returns whether we have more nodes or not. */
	public boolean hasMoreNodes () {
		if (m_enum!=null)
			return m_enum.hasMoreElements();
		return false;
	}
	
	/**	Returns the next object. */
	public AgoTreeControlNode getNextNode () {
		// Unlike hasMoreNodes, this does not check for a null enumeration.
		DataCursor cur = (DataCursor)m_enum.nextElement();
		if (cur == null)
		    return null;
		// Each call wraps the cursor in a fresh node object.
		AgoTreeControlNode node = new AgoTreeControlNode(cur);
		return node;
	}
}
