/*
 * Carries a mouse click on a header row: the band format, the column index and the mouse event.
 * The modifier tests read the Ctrl and Shift masks of that event.
 */
package com.syrorio.rt.tview;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

public final class AgoHeaderRowClick {

	public AgoBandFormat m_bandformatcolumnar;
	public int m_columnindex;
	public MouseEvent m_evt;

	public AgoHeaderRowClick(AgoBandFormat bandformatcolumnar,
		int columnindex, MouseEvent evt) {
		m_bandformatcolumnar = bandformatcolumnar;
		m_columnindex = columnindex;
		m_evt = evt;
	}





	/**
	 * m_evt must be non-null, since both modifier tests dereference it.
	 */
	public boolean controlDown() {
		return (m_evt.getModifiers() & InputEvent.CTRL_MASK) != 0;
	}



	public boolean shiftDown() {
		return (m_evt.getModifiers() & InputEvent.SHIFT_MASK) != 0;
	}



	public int getColumnIndex() {
		return m_columnindex;
	}



	public AgoBandFormat getBandFormat() {
		return m_bandformatcolumnar;
	}
}
