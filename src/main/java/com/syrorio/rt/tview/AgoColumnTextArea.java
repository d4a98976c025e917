/*
 * A text column whose cells are multi-line TViewCellTextArea editors. Both constructors make it a
 * selectable tab stop, it keeps its own transparent flag, and control() reports true.
 */
package com.syrorio.rt.tview;

import java.awt.Color;

public class AgoColumnTextArea extends AgoColumnText {
	private boolean m_transparent;

	/**
	 * Creates new AgoColumnTextArea
	 */
	public AgoColumnTextArea() {
		setTabstop(true);
		setSelectable(true);
	}

	public AgoColumnTextArea(int width, boolean visible, boolean editable,
		Color color, int type) {
		super(width, visible, editable, color, type);
		setTabstop(true);
        setSelectable(true);
	}

	public boolean getTransparent() {
		return m_transparent;
	}

	public void setTransparent(boolean transparent) {
		m_transparent = transparent;
	}

	public TViewCell instantiateTViewCell(AgoColumnBase columnformat, TViewRowColumnar row,
		int column) {
		// columnformat is cast, so it must be an AgoColumnTextArea.
		return new TViewCellTextArea((AgoColumnTextArea)columnformat, row, column);
	}

	public boolean control() {
		return(true);
	}
}
