package com.syrorio.rt.atlas;

import com.syrorio.rt.util.Assert;

import java.awt.Adjustable;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JComponent;
import javax.swing.border.Border;

/*
 * The BorderPanelLayout is a replacement for the BorderLayout class
 * that allows our users to include scrollbars and statuslines as part
 * of their layout
 */
public class AtBorderPanelLayout implements LayoutManager, AdjustmentListener
	{
	/** The margin used for scrollbars */
	private static final int DEFAULT_SB_WIDTH = 16;
	/** The scrollbar margin for the horizontal scrollbar */
	private static final int DEFAULT_SB_HEIGHT = 16;

	/**
	 * Constraint strings for add(); any other string except NO_LAYOUT fails the assertion.
	 */
	public static final String PRIMARY = "Primary";
	public static final String STATUS = "Status";
	public static final String TOOLBAR = "Toolbar";
	public static final String NO_LAYOUT = "NoLayout";

	/** The vertical scrollbar for this layout manager */
	private AtScrollbar m_vscroll;
	/** The horizontal scrollbar for this layout manager */
	private AtScrollbar m_hscroll;

	private AgiScrollable m_scrollable;
	/**
	 * When set, this replaces the primary component as the scroll target, but only for a PRIMARY
	 * added afterwards.
	 */
	private AgiScrollable m_scrollableOverride;

	private Component m_toolbar;
	
	/** The primary component of this layout */
	private Component m_primary;
	/** The status component of this layout */
	private Component m_status;

	/** Used as a workspace for scrollbar layout */
	private Point m_origin = new Point(0,0);

	private boolean m_inprocess;

	public void addLayoutComponent(String a, Component c)
		{
		if (PRIMARY.equals(a))
			{
			m_primary = c;
			// Scrollbars are created only when the primary is scrollable; the primary must already
			// have a parent when it is added.
			m_scrollable = getScrollable();

			if (m_scrollable != null)
				{
				//add scrollbars
				m_vscroll = new AtScrollbar( Adjustable.VERTICAL);
				m_vscroll.addAdjustmentListener(this);
				m_vscroll.setVisible(false);

				// Scrollbars go into the same container but start hidden until layout decides to
				// show them.
				c.getParent().add(m_vscroll);

				m_hscroll = new AtScrollbar( Adjustable.HORIZONTAL);
				m_hscroll.addAdjustmentListener(this);
				m_hscroll.setVisible(false);

				c.getParent().add(m_hscroll);
				}
			}
		else if (STATUS.equals(a))
			{
			m_status = c;
			}
		else if (TOOLBAR.equals(a))
			{
			m_toolbar = c;
			}
		else if (!NO_LAYOUT.equals(a))
			{
			Assert.condition( "Invalid Positioning String: " + a);
			}
		}

	public Component getLayoutComponent(String a)
		{
		if (PRIMARY.equals(a))
			{
			return m_primary;
			}
		if (STATUS.equals(a))
			{
			return m_status;
			}
		if (TOOLBAR.equals(a))
			{
			return m_toolbar;
			}
		else if (!NO_LAYOUT.equals(a))
			{
			Assert.condition( "Invalid Positioning String: " + a);
			}
		return null;
		}

	public void removeLayoutComponent(Component c)
		{
		// Only the first matching slot is cleared; scrollbars and the scroll target stay in place.
		if (m_primary == c)
			{
			m_primary = null;
			}
		else if (m_status == c)
			{
			m_status = null;
			}
		else if (m_toolbar == c)
			{
			m_toolbar = null;
			}
		}

	public Dimension preferredLayoutSize(Container target)
		{
		int w, h;

		if (null == m_primary)
			{
			w = 64;
			h = 64;
			}
		else
			{
			Dimension spsz = m_primary.getPreferredSize();
			// A negative preferred size falls back to 400x300.
			w = spsz.width < 0 ? 400 : spsz.width;
			h = spsz.height < 0 ? 300 : spsz.height;
			}

		if ( m_status != null)
			{
			Dimension d = m_status.getPreferredSize();
			if ( d.width > w)
				{
				w = d.width;
				}
			h += d.height < 0 ? 0 : d.height;
			}
		
		if ( m_toolbar != null)
			{
			Dimension d = m_toolbar.getPreferredSize();
			if ( d.width > w)
				{
				w = d.width;
				}
			h += d.height < 0 ? 0 : d.height;
			}
		
		// The preferred size reserves no room for the scrollbars.

		AtBorder b = (AtBorder) getBorder( target);
		if ( null != b)
			{
			w += b.getBorderWidth();
			h += b.getBorderHeight();
			}

		// done
		return new Dimension(w, h);
		}

 	public Dimension minimumLayoutSize(Container target)
		{
		Dimension d;

		if (m_primary == null)
			d = new Dimension(64, 64);
		else
			d = m_primary.getMinimumSize();

		// Minimum size counts only the primary and the insets, not the status bar or toolbar.
		Insets i = target.getInsets();
		d.width += i.left + i.right;
		d.height += i.top + i.bottom;

		return d;
		}

	public void layoutContainer(Container target)
		{
		Dimension statusd = null;
		Dimension toolbard = null;
		int scrollInfo = 0;
		Insets insets = target.getInsets();
		int primaryleft = 0, primarytop = 0, primaryright, primarybottom;
		Rectangle rect = target.getBounds();

		// Start the placement on the inside of the container
		primaryleft = insets.left;
		primarytop = insets.top;
		primarybottom = rect.height - insets.bottom;
		primaryright = rect.width - insets.right;

		// If there is a status component, we need to allow room for it at
		// the bottom of the layout

		if ( null != m_status)
			{
			statusd = m_status.getSize();
			primarybottom -= statusd.height;
			// The status bar keeps its own height but is stretched to the full inner width.
			statusd.width = primaryright - primaryleft;
			}

		if ( null != m_toolbar)
			{
			toolbard = m_toolbar.getSize();
			primarytop += toolbard.height;
			toolbard.width = primaryright - primaryleft;
			}
		
		// Now that we know how much room there is for the primary, we can see if that
		// area will accomodate a scrollbar

		int availablewidth = primaryright - primaryleft;
		int availableheight = primarybottom - primarytop;
		
		int vscrollmargin = verticalScrollbarWidth();
		int hscrollmargin = horizontalScrollbarHeight();

		if ( null != m_scrollable)
			{
			m_origin.x = m_origin.y = 0;
			Dimension effective = new Dimension(availablewidth,availableheight);
			// First try without scrollbars; if any is needed, ask again with both margins removed,
			// because one scrollbar can make the other necessary.
			scrollInfo = m_scrollable.getScrollableInfo( effective, m_origin);
			if ( 0 != scrollInfo) // if either one required
				{
				m_origin.x = m_origin.y = 0;

				// Clamped so the size never goes negative in a very small container.
				effective.width = Math.max(0,availablewidth - vscrollmargin);
				effective.height = Math.max(0,availableheight - hscrollmargin);

				scrollInfo = m_scrollable.getScrollableInfo( effective, m_origin);
				}
			}

		boolean showv = (0 != (scrollInfo & AgiScrollable.SHOW_VSCROLL));
		boolean showh = (0 != (scrollInfo & AgiScrollable.SHOW_HSCROLL));

		if ( showv)
			{
			primaryright -= vscrollmargin;
			availablewidth -= vscrollmargin;
			}

		if ( showh)
			{
			primarybottom -= hscrollmargin;
			availableheight -= hscrollmargin;
			}

		// Here we can position the PRIMARY component, taking into account
		// the STATUSBAR that we reserved.

		if ( null != m_primary)
			{
						// The origin moves the primary up and left and makes it larger by the same
						// amount, so its scrolled part sits outside the visible area.
						m_primary.setBounds(	primaryleft - m_origin.x,
						 	primarytop - m_origin.y,
						 	availablewidth + m_origin.x,
						 	availableheight + m_origin.y);
			}
			
		// Next, the status component should be assigned

		if ( null != m_status)
			{
			m_status.setBounds( primaryleft, rect.height - insets.bottom - statusd.height, statusd.width, statusd.height);
			}
			
		// Then the toolbar
		
		if ( null != m_toolbar)
			{
			m_toolbar.setBounds( primaryleft, insets.top, toolbard.width, toolbard.height);
			}

		if ( null != m_vscroll)
			{
			if ( showv)
				{
				// The vertical scrollbar sits to the right of the primary, between the toolbar and
				// the status bar.
				m_vscroll.setBounds( primaryright, primarytop, vscrollmargin, primarybottom - primarytop);
				}
			
			m_vscroll.setVisible( showv);
			}
		if ( null != m_hscroll)
			{
			if ( showh)
				{
				// The horizontal scrollbar sits just above the status bar and only as wide as the
				// primary.
				m_hscroll.setBounds( primaryleft, primarybottom, availablewidth, hscrollmargin);
				}
			
			m_hscroll.setVisible( showh);
			}

		if ( null != m_scrollable)
			{
			// Hidden scrollbars are passed as null so the scrollable does not use them.
			m_scrollable.setScrollers(
		        showv ? m_vscroll : null,
				showh ? m_hscroll : null);
			}
	}

	public void adjustmentValueChanged(AdjustmentEvent e)
		{
		Adjustable a = e.getAdjustable();
		int type = e.getAdjustmentType();
		int value = e.getValue();

		// forward the scroll to the scrollable
		if ( m_scrollable != null)
			{
			// Any adjustable that is not the horizontal bar is treated as vertical.
			if ( a == m_hscroll)
				m_scrollable.scrollXTo( type, value);
			else
				m_scrollable.scrollYTo( type, value);
			}
		}

	private AgiScrollable getScrollable()
		{
		if ( m_scrollableOverride != null)
			{
			return m_scrollableOverride;
			}
		else if (null != m_primary && m_primary instanceof AgiScrollable)
			{
			return (AgiScrollable)m_primary;
			}
		
		return null;
		}

	public void setScrollableOverride(AgiScrollable override)
		{
	    m_scrollableOverride = override;
		}

	private Border getBorder( Container t)
		{
		if ( t instanceof javax.swing.JComponent)
			{
			return ((javax.swing.JComponent)t).getBorder();
			}
		return null;
		}


	/**
	 * @return	width of a vertical scrollbar in this layout
	 */
	public int verticalScrollbarWidth()
		{
		if (m_vscroll == null) 
			return 0;
		
		Dimension d = m_vscroll.getPreferredSize();

		// A zero or negative preferred width falls back to 16.
		return d.width > 0 ? d.width : DEFAULT_SB_WIDTH;
		}

	/**
	 * @return	height of a horizontal scrollbar in this layout
	 */
	public int horizontalScrollbarHeight()
		{
		if (m_hscroll == null) 
			return 0;
		
		Dimension d = m_hscroll.getPreferredSize();

		return d.height > 0 ? d.height : DEFAULT_SB_HEIGHT;
		}
}
