/*
 * Text-area editor used by a text-area cell. It wraps at word boundaries, is aligned to the top
 * left and draws a field border. When tab processing was enabled at construction, a pressed Tab
 * key is offered to the owning cell editor and counts as handled only if that editor accepts it.
 */
package com.syrorio.rt.tview;

import com.syrorio.rt.jform.AgcJTextArea;

import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.swing.plaf.basic.BasicBorders;

class PvTextArea extends AgcJTextArea {
	private TViewCellTextArea m_editor;
	private boolean m_processTabs;



	PvTextArea(TViewCellTextArea editor) {
		m_editor = editor;
		// Read once here, so later changes to the display's tab setting do not affect this editor.
		m_processTabs = !m_editor.row().viewDisplay().getNoInternalTabProcessing();

		setLineWrap(true);
		setWrapStyleWord(true);
		setAlignmentX(0.0f);
		setAlignmentY(0.0f);
		setBorder(new BasicBorders.FieldBorder(Color.darkGray, Color.black,
			Color.lightGray, Color.white));
	}



	public boolean preprocessKeyEvent(KeyEvent e) {
		if (m_processTabs) {
			int id = e.getID();
			int keyCode = e.getKeyCode();
	
			// 401 is KeyEvent.KEY_PRESSED. Returns true only when the cell editor's tabPressed
			// reports that it handled the key.
			if (id == 401 &&
				keyCode == e.VK_TAB && m_editor.tabPressed(e)) {
				return true;
			}
		}
		return false;
	}
}
