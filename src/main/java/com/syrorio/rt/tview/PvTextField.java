package com.syrorio.rt.tview;

import com.syrorio.rt.jform.AgcJTextField;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

class PvTextField extends AgcJTextField {
	private TViewCellTextEditor m_editor;
	private boolean m_processTabs;



	PvTextField(TViewCellTextEditor editor) {
		m_editor = editor;
		// Read once at construction. setEditor does not re-read it.
		m_processTabs = !m_editor.row().viewDisplay().getNoInternalTabProcessing();
	}



	public void setEditor(TViewCellTextEditor editor) {
		m_editor = editor;
	}



	public boolean preprocessKeyEvent(KeyEvent e) {
		if (m_processTabs) {
			int id = e.getID();
			int keyCode = e.getKeyCode();
	
			if (keyCode == e.VK_TAB && id == 401
				&& m_editor.tabPressed(e)) {
				// Consumed so the field itself does not act on the Tab after the editor has
				// handled it.
				e.consume();
				return true;
			}
		}
		return false;
	}



	/*	Navigation keys pressed while editing are passed on to the table display.
	 */
	public void processKeyEvent(KeyEvent ke) {
		// Only key-pressed events are intercepted. Typed and released events always reach the
		// field.
		if (ke.getID() != KeyEvent.KEY_PRESSED) {
			super.processKeyEvent(ke); // ignore CHAR events, let parent handle RELEASED
		} else if (preprocessKeyEvent(ke) ||
			handleNavKeys(ke)) {
			// this is handled internally, drop the event
		} else {
			super.processKeyEvent(ke); // get the internal processing
		}
	}



	/**
	 * Page and vertical arrow keys always go to the table display. Home and End go there only with
	 * Ctrl, so plain Home and End still move the caret. Without a display, nothing is handled and
	 * the field processes the key.
	 */
	public boolean handleNavKeys(KeyEvent ke) {
		boolean ctrlDown = (ke.getModifiers() & InputEvent.CTRL_MASK) != 0;
		boolean handled = false;

		switch (ke.getKeyCode()) {
			case KeyEvent.VK_PAGE_UP :
			case KeyEvent.VK_PAGE_DOWN :
			case KeyEvent.VK_UP :
			case KeyEvent.VK_DOWN :
				handled = true;
				break;
			case KeyEvent.VK_END :
			case KeyEvent.VK_HOME :
				/**
				 * Only do this when control mask is on
				 */
				handled = ctrlDown;
				break;
		}

		if (handled) {
			TViewDisplay disp = m_editor.row().viewDisplay();

			if (disp != null) {
				disp.keyPressed(ke);
				ke.consume();
				return true;
			}
		}
		return false;
	}
}
