/*
 * Draws and scrolls the content of its owning RTScrollPanel, asking that panel for the content
 * size, view size and origin. getScrollableInfo reports in bit flags which scroll bars are needed,
 * and setScrollers receives the bars, whose ranges are then filled in by setScrollValues. Scroll
 * positions, painting and key events are all handed back to the panel. When the content grows past
 * the view or shrinks below it, pack re-lays out the parent so the set of bars can change.
 * hideScrollBars forces no bars to be reported until showScrollBars clears that state.
 */
package com.syrorio.rt.rtcontrol;

import com.syrorio.rt.atlas.AgiScrollable;
import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.atlas.AtPanel;

import java.awt.Adjustable;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class RTScrollView extends AtPanel implements AgiScrollable {
	
	public Dimension getPreferredSize() {
		return new Dimension(400, 300);
	}

	private RTScrollPanel m_ScrollPanel= null;
	private Adjustable m_HScrollBar= null;
	private Adjustable m_VScrollBar= null;
	/**
	 * When true, getScrollableInfo reports no bars at all, whatever the content size.
	 */
	private boolean m_ForceHidden= false;

	public RTScrollView(RTScrollPanel panel) {
		setLayout(null);
		
		m_ScrollPanel= panel;
	}
	
	public void processMouseEvent (MouseEvent e) {
		// Puts the default cursor back when the mouse leaves, then lets normal event handling run.
		if (e.getID() == MouseEvent.MOUSE_EXITED){
			setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		}
		super.processMouseEvent(e);
	}

	public void updateHScrollBar() {
		boolean dopack= false;
		int content_width= m_ScrollPanel.getContentWidth();
		int view_originx= m_ScrollPanel.getViewOriginX();
		int view_width= m_ScrollPanel.getViewWidth();
		// If the content is narrower than the view and a bar exists, the code re-lays out so the
		// bar can go. If the content is at least as wide and no bar exists, it re-lays out so one
		// can be added. Otherwise it only refreshes the bar. For example, content 1000, view 400
		// and origin 200 give visible 400, range 0 to 1000, value 200, block 400 and unit 16.
		if (content_width < view_width) {
			dopack= (m_HScrollBar != null);
		} else {
			dopack= (m_HScrollBar == null);
			if ( !dopack ) {
				setScrollValues(m_HScrollBar, view_originx, view_width, 0, content_width, view_width, 16);
			}
		}
		if (dopack) {
			pack();
		}
	}

	public void updateVScrollBar() {
		boolean dopack= false;
		int content_height= m_ScrollPanel.getContentHeight();
		int view_originy= m_ScrollPanel.getViewOriginY();
		int view_height= m_ScrollPanel.getViewHeight();
		// Follows the same rules as updateHScrollBar, applied to heights and the vertical bar.
		if (content_height < view_height) {
			dopack= (m_VScrollBar != null);
		} else {
			dopack= (m_VScrollBar == null);
			if ( !dopack ) {
				setScrollValues(m_VScrollBar, view_originy, view_height, 0, content_height, view_height, 16);
			}
		}
		if (dopack) {
			pack();
		}
	}

	public void pack() {
		// getParent() must be non-null, which holds once RTScrollPanel's constructor has added
		// this view.
		getParent().invalidate();
		getParent().validate();
	}
	
	public void showScrollBars() {
		// Re-lays out only when the flag actually changes, so repeated calls cost nothing.
		if (m_ForceHidden) {
			m_ForceHidden= false;
			pack();
		}
	}
	
	public void hideScrollBars() {
		if ( !m_ForceHidden) {
			m_ForceHidden= true;
			// Re-lays out only if some bar is currently present to be removed.
			if ((null != m_HScrollBar) || (null != m_VScrollBar)) pack();
		}
	}

	public void clientPaint(Graphics g) {
		m_ScrollPanel.onPaintView(g);
	}

	public boolean isFocusTraversable() {
		return true;
	}

	/**
	 * Bit 1 means the content is taller than the view and bit 2 means it is wider. For example,
	 * content 500 by 800 in a 400 by 300 view gives 3, and the force-hidden state gives 0. Neither
	 * argument is read.
	 */
	public int getScrollableInfo(Dimension orig_new, Point new_origin) {
		int flags= 0;
		int content_width, content_height;
		content_height= m_ScrollPanel.getContentHeight();
		content_width= m_ScrollPanel.getContentWidth();
		if (!m_ForceHidden) {
			if (content_height > m_ScrollPanel.getViewHeight()) flags |= 1;
			if (content_width > m_ScrollPanel.getViewWidth()) flags |= 2;
		}
		return flags;
	}

	/**
	 * The vertical scroller comes first in the parameter list. Either argument may be null, and
	 * bar values are set only for an axis whose content exceeds the view.
	 */
	public void setScrollers(Adjustable vscroller, Adjustable hscroller) {
		m_HScrollBar= hscroller;
		m_VScrollBar= vscroller;
		int content_width= m_ScrollPanel.getContentWidth();
		int view_originx= m_ScrollPanel.getViewOriginX();
		int view_width= m_ScrollPanel.getViewWidth();
		int content_height= m_ScrollPanel.getContentHeight();
		int view_originy= m_ScrollPanel.getViewOriginY();
		int view_height= m_ScrollPanel.getViewHeight();

		// if we can scroll, init scroll bar values
		if (content_width > view_width) {
			if (m_HScrollBar != null)
				setScrollValues(m_HScrollBar, view_originx, view_width, 0, content_width, view_width-1, 16);
		}
		if (content_height > view_height) {
			if (m_VScrollBar != null)
				setScrollValues(m_VScrollBar, view_originy, view_height, 0, content_height, view_height, 16);
		}
	}

	private void setScrollValues(Adjustable sb, int val, int vis, int min, int max, int page, int line) {
		// The value is set after the range, so it is clamped against the new min, max and visible
		// amount, not the old ones.
		sb.setVisibleAmount(vis);
		sb.setMinimum(min);
		sb.setMaximum(max);
		sb.setValue(val);
		sb.setBlockIncrement(page);
		sb.setUnitIncrement(line);
	}
	
	/**
	 * The event code is ignored; only the position is passed to the panel's onHScroll.
	 */
	public void scrollXTo(int event, int pos) {
		m_ScrollPanel.onHScroll(pos);
	}

	public void scrollYTo(int event, int pos) {
		m_ScrollPanel.onVScroll(pos);
	}

	public boolean preprocessKeyEvent(KeyEvent e) {
		// Whether the key is consumed is decided by the owning panel.
		return m_ScrollPanel.preprocessKeyEvent(e);
	}

	/**
	 * While true, getCursor returns the default cursor regardless of any cursor that has been set.
	 */
	boolean m_bOverride= false;
	public void overrideGetCursor(boolean bOverride)
	{
		// The cursor is reset to the default before the flag changes, in both directions.
		AtHelper.setCursor(this, Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		m_bOverride= bOverride;
	}
	
	public Cursor getCursor()
	{
		if (m_bOverride)
			return Cursor.getDefaultCursor();
		else
			return super.getCursor();
	}
}
