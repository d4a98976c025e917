/*
 * A text column whose cells are editable TViewCellTextEditor fields. Both constructors make it a
 * selectable tab stop with no case enforcement. It also holds a flag for editing when the cell is
 * selected, its own transparent flag, and a case mode, and control() reports true.
 */
package com.syrorio.rt.tview;

import java.awt.Color;

public class AgoColumnTextEditor extends AgoColumnText {
	private boolean m_editWhenSelected;
	private boolean m_transparent;
	/**
	 * Meant to hold one of the ENFORCE_CASE_* values; setEnforceCase stores whatever int it is
	 * given without a range check.
	 */
	private int m_enforcecase;

	/*	enforce case (upper or lower) */

	public static final int ENFORCE_CASE_NONE = 0;
	public static final int ENFORCE_CASE_UPPER = 1;
	public static final int ENFORCE_CASE_LOWER = 2;

	/**
	 * default constructor
	 */
	public AgoColumnTextEditor() {
		setTabstop(true);
        setSelectable(true);
		setEnforceCase(ENFORCE_CASE_NONE);
	}

	public AgoColumnTextEditor(int width, boolean visible, boolean editable,
		Color color, int type) {
		super(width, visible, editable, color, type);
		setTabstop(true);
        setSelectable(true);
		setEnforceCase(ENFORCE_CASE_NONE);
	}

	public boolean getEditWhenSelected() {
		return m_editWhenSelected;
	}

	public void setEditWhenSelected(boolean editWhenSelected) {
		m_editWhenSelected = editWhenSelected;
	}

	public boolean getTransparent() {
		return m_transparent;
	}

	public void setTransparent(boolean transparent) {
		m_transparent = transparent;
	}

	public int getEnforceCase() {
		return m_enforcecase;
	}

	public void setEnforceCase(int enforcecase) {
		m_enforcecase = enforcecase;
	}

	public TViewCell instantiateTViewCell(AgoColumnBase columnformat, TViewRowColumnar row,
		int column) {
		// columnformat is cast, so it must be an AgoColumnTextEditor.
		return new TViewCellTextEditor((AgoColumnTextEditor)columnformat, row, column);
	}

	public boolean control() {
		return(true);
	}
}
