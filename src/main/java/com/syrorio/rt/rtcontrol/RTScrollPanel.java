/*
 * Provides an abstract border-layout panel that owns one RTScrollView and turns it into a
 * scrollable area. The panel listens to the view's resize events, caches the new size and passes
 * it on to onResizeView. Subclasses supply painting, the scroll callbacks, the content size and
 * the view origin, and the view queries these to size and position its scroll bars. The show, hide
 * and update scroll bar calls are simply passed on to the view.
 */
package com.syrorio.rt.rtcontrol;

import com.syrorio.rt.atlas.AtBorderPanelLayout;
import com.syrorio.rt.atlas.AtPanel;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.KeyEvent;

public abstract class RTScrollPanel extends AtPanel implements ComponentListener {

	/**
	 * Returns a fixed 400 by 300 regardless of content.
	 */
	public Dimension getPreferredSize() {
		return new Dimension(400, 300);
	}

	private RTScrollView m_ScrollView= null;
	/**
	 * Holds the view size as last recorded: first the size read in the constructor, before any
	 * layout, and after that each size reported by componentResized. getViewWidth and
	 * getViewHeight read this cache, not the live size.
	 */
	private Dimension m_ViewSize;
	
	public RTScrollPanel() {
		setLayout(new AtBorderPanelLayout());

		// The view keeps this panel as its callback target, so the abstract getters may be called
		// on a subclass as soon as the view lays out or paints.
		m_ScrollView= new RTScrollView(this);
		m_ViewSize= m_ScrollView.getSize();
		m_ScrollView.addComponentListener(this);
		add("Primary", m_ScrollView);
	}

	public RTScrollView getView() { return m_ScrollView; }
	
	public void componentResized(ComponentEvent e) {
		// save view size
		m_ViewSize= e.getComponent().getSize();
		
		// call virtual
		onResizeView(m_ViewSize.width, m_ViewSize.height);
	}
	public void componentMoved(ComponentEvent e) { }
	public void componentShown(ComponentEvent e) { }
	public void componentHidden(ComponentEvent e) { }

	// virtual methods
	public abstract void onPaintView(Graphics g);
	public abstract void onResizeView(int view_width, int view_height);
	public abstract void onHScroll(int cur_pos);
	public abstract void onVScroll(int cur_pos);
	public abstract boolean isCommandKeyEvent(KeyEvent e);

	public abstract int getViewOriginX();
	public abstract int getViewOriginY();
	public abstract int getContentWidth();
	public abstract int getContentHeight();

	public int getViewWidth() { return m_ViewSize.width; };
	public int getViewHeight() { return m_ViewSize.height; };
	
	// actual view scroll bars
	public void showScrollBars() { m_ScrollView.showScrollBars(); }
	public void hideScrollBars() { m_ScrollView.hideScrollBars(); }

	public void updateHScrollBar() {
		m_ScrollView.updateHScrollBar();
	}
	public void updateVScrollBar() {
		m_ScrollView.updateVScrollBar();
	}
}
