/*
 * Gives individual controls per-component behaviour and provides a static toolkit shared by all of
 * them. A static front-to-back list of top-level window helpers is kept current as preprocessEvent
 * passes window events to handleWindowEvent and moveToFront. That list drives mouse re-routing hit
 * tests, the fallback focus lookup, menu-command posting and getTopLevel iteration. Commands climb
 * the parent chain to the nearest AtiControl through deliverAtCommand and defAtCommandHandler. The
 * class also holds rectangle arithmetic, window sizing and placement, drag-drop deferral, splash
 * dismissal, and debug and UI flags parsed from letter strings. installFocusListener must run
 * before m_currentfocus tracks focus.
 */
package com.syrorio.rt.atlas;

import com.syrorio.rt.event.AgoPrivateSupport;
import com.syrorio.rt.toolkit.AgToolkit;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgiCommandFilter;
import com.syrorio.rt.util.AgiTabstopHandler;
import com.syrorio.rt.util.AgoLinkedList;
import com.syrorio.rt.util.ListNode;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

import javax.swing.FocusManager;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

// The helper object is for an AtiControl.
// Not all AtiControls will get one.  Only those that deviate from
// what the 'native' class presents will get an AtHelper proxy.

public class AtHelper extends ListNode implements ComponentListener, AgiCommandFilter
{
	/**
	 * Last component to gain focus, as recorded by the global listener. While it is null,
	 * getCurrentFocus falls back to scanning the window list.
	 */
	private static Component m_currentfocus;

	// Subclasses should hold on to the component pointer to avoid extra
	// calls to getComponent.
	protected Component m_component;
	/**
	 * Set only when the wrapped component is a Window. preprocessEvent does window-list
	 * bookkeeping only for such helpers.
	 */
	protected boolean m_toplevel;

	/**
	 * True while this helper is linked into m_windowlist. A hide or close that arrives before any
	 * show or activation therefore leaves the list untouched.
	 */
	private boolean m_inserted;   // Valid for top level windows...
	/**
	 * Read by positionWindow and false by default. A window with a helper is centred only after
	 * setAutoCenterMode(c, true); a window without a helper is always centred.
	 */
	private boolean m_autocenter;
	private boolean m_bouncefocus;

	/**
	 * Helpers of top-level windows, with the head as the frontmost. Read by findMouseTarget,
	 * getCurrentFocus, postAtCommand and getTopLevel.
	 */
	private static AgoLinkedList m_windowlist = new AgoLinkedList();

	static final long EVENT_FILTER_MASK = 60L;

	private static boolean g_inited;

	/**
	 * Owning Frame or Dialog set by setOwnerFrame. moveToFront uses it to keep an owner and the
	 * windows it owns together in the z-order.
	 */
	private Container m_owner;

	private Point m_pt = new Point(0, 0);
	private static Component m_originalParent;
	private static Component m_keypresstarget;

	public AtHelper(Component c, boolean heavypeer)
	{
		m_component = c;

		// Only Window components become top-level helpers and listen to their own component
		// events; every other control leaves m_toplevel false.
		if (c instanceof Window)
		{
			// Must always do this.....
			m_toplevel = true;
			c.addComponentListener(this);
		}
	}

	// Tracks the focus owner on a global basis through an AWT event
	// listener (not installed when running as an applet).
	public final static void installFocusListener()
	{
		if (g_inited == false)
		{
			// The guard is set before the applet test. Under an applet no listener is ever
			// installed, later calls do not retry, and getCurrentFocus relies on the window list.
			g_inited = true;
			
			if (AGC.getApplet() == null)
			{
				AWTEventListener listener = new AWTEventListener()
				{
					public void eventDispatched(AWTEvent ev)
					{
						if (ev.getID() == FocusEvent.FOCUS_GAINED)
						{
							// Each focus gain records its source and then refreshes
							// AtCommandStateMgr, so command state follows focus.
							m_currentfocus = (Component)ev.getSource();
							AtCommandStateMgr.update();
						}
					}
				};
	
				Toolkit tk = Toolkit.getDefaultToolkit();
				tk.addAWTEventListener(listener, AWTEvent.FOCUS_EVENT_MASK);	
			}
		}
	}


	// ComponentListener methods

	public void componentResized(ComponentEvent e)
	{
	}

	public void componentMoved(ComponentEvent e)
	{
	}

	public void componentShown(ComponentEvent e)
	{
	}

	public void componentHidden(ComponentEvent e)
	{
	}

	public String toString()
	{
		return "AtHelper for: " + m_component;
	}

	void getDefaultGraphics()
	{
	}

	public void setBounceFocus(boolean b)
	{
		m_bouncefocus = b;
	}

	public boolean getBounceFocus()
	{
		return m_bouncefocus;
	}

	// For synchronizing with the drop.
	private static boolean g_dragactive;
	/**
	 * Holds at most one pending notification. A second request during the same drag replaces the
	 * first.
	 */
	private static Runnable g_droppee;


	public static boolean isDragOperationActive()
	{
		return g_dragactive;
	}

	public static void dragOperationActive()
	{
		// Starting a drag discards any notification left over from an earlier one.
		g_dragactive = true;
		g_droppee = null;
	}

	public static void dragOperationComplete()
	{
		g_dragactive = false;
		// Both fields are cleared before the runnable is handed to invokeLater. It runs on the
		// event queue after the current event, with no drag marked active.
		Runnable r = g_droppee;
		g_droppee = null;
		if (r != null)
		{
			SwingUtilities.invokeLater(r);
		}
	}

	// While a drag is active the notification is deferred until the
	// drag completes; otherwise it runs immediately.
	public static void requestDeferredDropNotification(Runnable r)
	{
		// While dragging, only the latest runnable is kept. Without a drag, r runs at once on the
		// caller's thread.
		if (g_dragactive)
		{
			g_droppee = r;
		}
		else
		{
			r.run();
		}
	}

	static void registerGlobalFocusListener()
	{
	}



	public static void addDamageRect(Component c)
	{
		addDamageRect(c, null);
	}

	public static void addDamageRect(Component c, Rectangle r)
	{
		// A null rectangle repaints the whole component.
		if (null == r)
		{
			c.repaint();
		}
		else
		{
			c.repaint(r.x, r.y, r.width, r.height);
		}
	}

	public static void addDamageRect(Component c, int x, int y, int w, int h)
	{
		c.repaint(x, y, w, h);
	}


	// UTILITIES BELOW -------------------------------------------------------

	protected final AtHelper getParentHelper()
	{
		// Windows have no parent helper. If the parent is missing or is not an AtiControl, the
		// exception is caught and null is returned.
		if (null != m_component && !(m_component instanceof Window))
		{
			try
			{
				return ((AtiControl)m_component.getParent()).getHelper();
			}
			catch (Exception e)
			{
				return null;
			}
		}
		return null;
	}

	static AtHelper getHelper(Component c)
	{
		// Only AtiControl components carry helpers, so every other component yields null here.
		if (c != null && c instanceof AtiControl)
		{
			return ((AtiControl)c).getHelper();
		}
		return null;
	}

	// Returns the client area of the specified container.

	public static Rectangle getContentRect(Container c)
	{
		// The result is in the container's own coordinates. For bounds 200x150 with insets top 22,
		// left 4, bottom 4, right 4, it is (4, 22, 192, 124).
		Insets i = c.getInsets();
		Rectangle r = c.getBounds();
		r.x = i.left;
		r.y = i.top;
		r.width -= (i.left + i.right);
		r.height -= (i.top + i.bottom);
		return r;
	}

	// Returns true if lhs fully encloses rhs.

	static boolean rectEncloses(Rectangle lhs, Rectangle rhs)
	{
		// Shared edges count as enclosed. (0,0,10,10) encloses (0,0,10,10) and (2,2,8,8), but not
		// (2,2,9,8), whose right edge is 11.
		if (lhs.x <= rhs.x &&
				lhs.y <= rhs.y &&
				lhs.x + lhs.width >= rhs.x + rhs.width &&
				lhs.y + lhs.height >= rhs.y + rhs.height)
		{
			return true;
		}
		return false;
	}

	// The result may be either lhs or rhs.

	public static Rectangle union(Rectangle lhs, Rectangle rhs)
	{
		// Rectangle.isEmpty is true for a width or height of zero or less. The returned object may
		// be one of the arguments itself, so changing it changes that argument.
		if (lhs.isEmpty()) return rhs;
		if (rhs.isEmpty()) return lhs;
		return lhs.union(rhs);
	}

	public static Rectangle copyRectangle(Rectangle rSrc, Rectangle results)
	{
		// When both arguments are the same object, the copy is skipped and the object is returned
		// as it is.
		if (rSrc != results)
		{
			results.x = rSrc.x;
			results.y = rSrc.y;
			results.width = rSrc.width;
			results.height = rSrc.height;
		}

		return results;
	}

	public static Rectangle union(Rectangle lhs, Rectangle rhs, Rectangle results)
	{
		// Empty means a width or height of zero or less. Otherwise the bounding box is taken:
		// (0,0,4,4) with (10,10,2,2) gives (0,0,12,12).
		if (lhs.width <= 0 || lhs.height <= 0)
		{
			return copyRectangle(rhs, results);
		}
		if  (rhs.width <= 0 || rhs.height <= 0)
		{
			return copyRectangle(lhs, results);
		}

		int x1 = Math.min(lhs.x, rhs.x);
		int x2 = Math.max(lhs.x + lhs.width, rhs.x + rhs.width);
		int y1 = Math.min(lhs.y, rhs.y);
		int y2 = Math.max(lhs.y + lhs.height, rhs.y + rhs.height);

		results.setBounds(x1, y1, x2 - x1, y2 - y1);
		return results;
	}

	public static Rectangle intersect(Rectangle lhs, Rectangle rhs, Rectangle results)
	{
		return intersect(lhs, rhs.x, rhs.y, rhs.width, rhs.height, results);
	}

	public static Rectangle intersect(Rectangle lhs, int ox, int oy, int ow, int oh, Rectangle results)
	{
		// (0,0,10,10) with (5,5,10,10) gives (5,5,5,5). When the rectangles do not overlap, the
		// width or height comes out negative: (0,0,5,5) with (10,0,5,5) gives width -5. Callers
		// must test for that.
		int x1 = Math.max(lhs.x, ox);
		int x2 = Math.min(lhs.x + lhs.width, ox + ow);
		int y1 = Math.max(lhs.y, oy);
		int y2 = Math.min(lhs.y + lhs.height, oy + oh);

		results.setBounds(x1, y1, x2 - x1, y2 - y1);
		return results;
	}

	public static Rectangle subtract(Rectangle lhs, Rectangle rhs, Rectangle results)
	{
		// Each flag says rhs reaches past that edge of lhs. A side is trimmed only when rhs spans
		// lhs fully in the other direction.
		boolean hasminx = lhs.x  >= rhs.x;
		boolean hasmaxx = lhs.x + lhs.width <= rhs.x + rhs.width;
		boolean hasminy = lhs.y >= rhs.y;
		boolean hasmaxy = lhs.y + lhs.height <= rhs.y + rhs.height;

		int x1 = lhs.x;
		int y1 = lhs.y;
		// x2 and y2 hold a width and height here, not far edges, because they go straight to
		// setBounds.
		int x2 = lhs.width;
		int y2 = lhs.height;

		// In every other case, where rhs covers only a corner, pokes into the middle or misses
		// lhs, lhs is returned unchanged.
		if (hasminx && hasmaxx && (hasminy || hasmaxy))
		{
				// width is covered
			if (hasminy && hasmaxy)
			{
					// Complete containment... make 'em all zero
				x1 = y1 = x2 = y2 = 0;
			}
			else if (hasminy)
			{
					// adjust miny by difference in height. maxy not changed
				y1 = rhs.y + rhs.height;
				// With lhs (0,0,10,10) and rhs (0,0,10,4), the top strip goes: y1 = 4, y2 = 10 - 4
				// = 6, giving (0,4,10,6).
				y2 = (lhs.y + lhs.height) - y1;
			}
			else
			{
					// adjust maxy by difference in height. miny not changed
				y2 = rhs.y - lhs.y;
			}
		}
		else if (hasminy && hasmaxy && (hasminx || hasmaxx))
		{
				// height is covered
			if (hasminx)
			{
					// adjust minx by difference in width. maxx not changed
				x1 = rhs.x + rhs.width;
				// With lhs (0,0,10,10) and rhs (-2,0,5,10), the left strip goes: x1 = 3, x2 = 10 -
				// 3 = 7, giving (3,0,7,10).
				x2 = (lhs.x + lhs.width) - x1;
			}
			else
			{
					// adjust maxx by difference in width. minx not changed
				x2 = rhs.x - lhs.x;
			}
		}

		results.setBounds(x1, y1, x2, y2);
		return results;
	}



	public static Component findComponentBelow(Container par, Component c, Point pt)
	{
		// Children are searched in index order. When c is given, those up to and including c are
		// skipped and only later siblings are hit-tested.
		synchronized (par.getTreeLock())
		{
			int len = par.getComponentCount();
			for (int i = 0; i < len; i++)
			{
				Component cc = par.getComponent(i);
				if (c != null)
				{
					if (c == cc)
					{
						// From here on the loop hit-tests. If c is never found among the children,
						// nothing is tested and par is returned.
						c = null;
						continue;
					}
				}
				else
				{
					Rectangle r = cc.getBounds();
					if (r.inside(pt.x, pt.y) && cc.isShowing())
					{
						// pt is changed in place into the child's coordinates before descending,
						// so the caller's Point ends up relative to the returned component.
						pt.x -= r.x;
						pt.y -= r.y;
						if (cc instanceof Container)
						{
							return findComponentBelow((Container)cc, null, pt);

						}
						else
						{
							return cc;
						}
					}
				}
			}

			// par is returned when no later showing child contains the point.
			return par;
		}
	}

	// Returns true if c is par or one of par's ancestors

	public static boolean isDescendent(Component c, Component par)
	{
		if (c == null)
		{
			return false;
		}
		// The walk starts at par and climbs. isDescendent(button, focus) is true when the button
		// is the focus owner itself or one of its containers.
		while (par != null)
		{
			if (c == par)
			{
				return true;
			}
			par = par.getParent();
		}
		return false;
	}
	
	public static Frame getFrame(Component c)
	{
		// The test starts with c itself. null is returned when the top of the hierarchy is reached
		// without a match.
		while (!(c instanceof Frame))
		{
			if ((c = c.getParent()) == null)
			{
				return null;
			}
		}
		return (Frame)c;
	}
	
	public static Container getFrameOrDialog(Component c)
	{
		while (!(c instanceof Frame) && !(c instanceof Dialog))
		{
			if ((c = c.getParent()) == null)
			{
				return null;
			}
		}
		return (Container)c;
	}

	public static Window getWindow(Component c)
	{
		while (!(c instanceof Window))
		{
			if ((c = c.getParent()) == null)
			{
				return null;
			}
		}
		return (Window)c;
	}
	
	// Returns true if both components are in the same window.
	public static boolean inSameWindow(Component c1, Component c2)
	{
		return getWindow(c1) == getWindow(c2);
	}

	// Returns true if the nearest enclosing tabstop handler has no tab order.
	public static boolean inToolBar(Component c)
	{
		// Look up the chain to find the tabstop handler
		while (!(c instanceof AgiTabstopHandler))
		{
			if ((c = c.getParent()) == null)
			{
				return false;
			}
		}

		// A handler whose tab order is null counts as a toolbar; any handler with an order does
		// not.
		if (((AgiTabstopHandler)c).getTabOrder() == null)
		{
			return true;
		}

		return false;
	}

	public static void adjustDimensionforContentSize(Container c, Dimension d)
	{
		// This is the inverse of getContentRect. It turns a content size into an outer size:
		// 192x124 with insets 22, 4, 4, 4 becomes 200x150.
		Insets i = c.getInsets();
		d.width += i.left + i.right;
		d.height += i.top + i.bottom;
	}


	public static void setAutoCenterMode(Component c, boolean center)
	{
		// Has no effect on components without a helper; those stay auto-centred by default.
		AtHelper h = getHelper(c);
		if (null != h)
		{
			h.m_autocenter = center;
		}
	}

	public static void sizeAndShowWindow(Window w, Container superframe)
	{
		sizeAndShowWindow(w, superframe, null, false);
	}

	public static void sizeAndShowWindow(Window w, Container superframe, Rectangle override, boolean maximize)
	{
		// Bounds are fixed before the window is shown.
		sizeWindowWithoutShowing(w, superframe, override);
		try
		{
			// maximize assumes a Frame. Any failure, including a failed cast or a toolkit error,
			// is swallowed so that show still runs.
			if (maximize)
			{
				AgToolkit.getToolkit().maximizeWindow((Frame)w);
			}
			if (AGC.isOS_AnyWindows)
			{
				AgToolkit.getToolkit().activateWindow(w);
			}
		}
		catch (Throwable t)
		{
		}
		w.show();
	}

	public static void sizeWindowWithoutShowing(Window w, Container superframe)
	{
		sizeWindowWithoutShowing(w, superframe, null);
	}

	public static void sizeWindowWithoutShowing(Window w, Container superframe, Rectangle override)
	{
		// pack sets the preferred size first. The rectangle is then adjusted step by step and
		// applied once in setActualBounds.
		w.pack();
		Rectangle r = w.getBounds();
		positionWindow(w, override, r);
		fitWindowOnScreen(w, r);
		setActualBounds(w, r);
	}

	private static void positionWindow(Window w, Rectangle override, Rectangle r)
	{
		AtHelper h = getHelper(w);
		// Centring applies when there is no helper, or when the helper's m_autocenter is true.
		boolean doautocenter = h == null ? true : (h.m_autocenter ? true : false);

		if (doautocenter != false)
		{
			centerWindow(w, r);
		}

		if (override != null)
		{
			// -1 leaves a field pair alone. The size and the location are overridden separately,
			// and an override location replaces the centred one.
			if (override.width != -1 && override.height != -1)
			{
				r.setSize(override.width, override.height);
			}
			if (override.x != -1 && override.y != -1)
			{
				r.setLocation(override.x, override.y);
			}
		}
	}

	private static void centerWindow(Window w, Rectangle r)
	{
		Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();

		int width = r.width;
		int height = r.height;

		// If the window is larger than the screen, center it as if it
		// were 3/4 the size of the screen.
		if (width > scr.width)
		{
			// On a 1024x768 screen, a 1200x600 window is centred as if 768 wide. That gives x =
			// (1024 - 768) / 2 = 128 and y = (768 - 600) / 2 = 84.
			width = 3 * scr.width / 4;
		}
		if (height > scr.height)
		{
			height = 3 * scr.height / 4;
		}

		r.x = (scr.width - width) / 2;
		r.y = (scr.height - height) / 2;
	}


	private static final int OFF_SCREEN_GAP = 20;
	private static void fitWindowOnScreen(Window w, Rectangle r)
	{
		Dimension scr = Toolkit.getDefaultToolkit().getScreenSize();

		// The top edge is clamped to between 20 and screenHeight - 20, so a title bar is never
		// placed above the screen or fully below it.
		if (r.y < OFF_SCREEN_GAP)
		{
			r.y = OFF_SCREEN_GAP;
		}
		else if (r.y > scr.height - OFF_SCREEN_GAP)
		{
			r.y = scr.height - OFF_SCREEN_GAP;
		}

		// At least 20 pixels stay visible horizontally. A 300-wide window at x = -400 has its
		// right edge at -100, so x becomes -280 and the right edge sits at 20.
		if (r.x > scr.width - OFF_SCREEN_GAP)
		{
			r.x = scr.width - OFF_SCREEN_GAP;
		}
		else if (r.x + r.width < OFF_SCREEN_GAP)
		{
			r.x = OFF_SCREEN_GAP - r.width;
		}
	}

	private static void setActualBounds(Window w, Rectangle r)
	{
		// The setBounds call on a non-resizable dialog is bracketed
		// with a setResizable(true) and a setResizable(resizable).

		boolean resizable = false;
		Dialog d = null;
		if (w instanceof Dialog)
		{
			d = (Dialog)w;
			resizable = d.isResizable();
			if (!resizable)
			{
				d.setResizable(true);
			}
		}

		w.setBounds(r);
		w.validate();

		// The original flag is put back after validate, so a non-resizable dialog stays that way
		// for the user.
		if (d != null && !resizable)
		{
			d.setResizable(resizable);
		}
	}

	// AtHelper interface -------------------------------------------------

	// Derived classes can override this, but are responsible for 
	// calling super first.
	public boolean preprocessEvent(AWTEvent theEvent)
	{
		// Mouse clicks and keystrokes can keep coming to a component
		// after it is disabled, so they are trapped here.
		if (!m_component.isEnabled() && (theEvent instanceof MouseEvent || theEvent instanceof KeyEvent))
		{
			((InputEvent)theEvent).consume();
			// Input to a disabled component is consumed and reported as handled, so callers stop
			// processing it.
			return true;
		}

		int id = theEvent.getID();

		// handleWindowEvent always returns false, so window bookkeeping never stops the later
		// checks.
		if (m_toplevel && handleWindowEvent(id))
		{
			return true;
		}

		if (theEvent instanceof KeyEvent)
		{
			KeyEvent kev = (KeyEvent)theEvent;

			if (kev.isConsumed())
			{
				return true;
			}

			// Key handling assumes that the wrapped component is an AtiControl; a key it accepts
			// is consumed here.
			AtiControl control = (AtiControl)m_component;
			if (control.preprocessKeyEvent(kev))
			{
				kev.consume();
				return true;
			}
		}

		return false;
	}

	private String m_helpInfo;

	public static String getHelpInfo(Component c)
	{
		// Help text lives on the helper. Components without one read null, and a set on them is
		// ignored.
		AtHelper h = getHelper(c);
		if (h == null)
		{
			return null;
		}
		return h.m_helpInfo;
	}

	public static void setHelpInfo(Component c, String s)
	{
		AtHelper h = getHelper(c);
		if (h == null)
		{
			return;
		}
		h.m_helpInfo = s;
	}

	void setOwnerFrame(Frame owner)
	{
		m_owner = owner;
	}

	void setOwnerFrame(Dialog owner)
	{
		m_owner = owner;
	}

	// Keeps the top level window list in z-order.
	boolean handleWindowEvent(int aid)
	{
		// Shown or activated moves the window to the head of the list. Hidden or closed unlinks
		// it. Opened also moves it to the head and passes focus on.
		switch (aid)
		{
			case ComponentEvent.COMPONENT_SHOWN:
			case WindowEvent.WINDOW_ACTIVATED:
				{
					moveToFront();
					break;
				}
			case ComponentEvent.COMPONENT_HIDDEN:
			case WindowEvent.WINDOW_CLOSED:
				{
					if (m_inserted)
					{
						remove(m_windowlist);
						m_inserted = false;
					}
					break;
				}
			case WindowEvent.WINDOW_OPENED:
				{
					moveToFront();
					// Swing's focus manager moves focus to the component after the window in its
					// traversal order.
					FocusManager fmgr = FocusManager.getCurrentManager();
					fmgr.focusNextComponent(m_component);
					break;
				}
		}
		printWindowList();

		return false;
	}


	private void moveToFront()
	{
		// The helper is unlinked first when needed, so it never appears twice in the list.
		if (m_inserted)
		{
			remove(m_windowlist);
		}

		// We place ourselves at the head of the list - it will be
		// the front of the z-order....
		m_windowlist.appendHead(this);
		m_inserted = true;

		if (null != m_owner)
		{
			// Move the windows sharing our owner, and the owner itself,
			// right behind us.
		
			AtHelper ph = this;
			// ph marks the last slot filled. Each match found behind us is inserted after it,
			// which keeps matches in their earlier relative order, directly behind this window.
			AtHelper ch = (AtHelper)getNext();
			while (null != ch)
			{
				AtHelper t = ch;
				ch = (AtHelper)t.getNext();
				if (t.m_owner == m_owner || t.m_component == m_owner)
				{
					t.remove(m_windowlist);
					m_windowlist.insertAfter(t, ph);
					ph = t;
				}
			}
		}
		else
		{
			// Move all the windows this one owns in front of it...
			// Goes backwards and builds up...
	
			AtHelper p = (AtHelper)m_windowlist.getTail();
			while (this != p)
			{
				AtHelper t = p;
				// The previous node is captured before t may be moved, so the backward walk is
				// unaffected. The loop stops on reaching this, which is always linked by now.
				p = (AtHelper)t.getPrev();
				if (t.m_owner == m_component)
				{
					t.remove(m_windowlist);
					m_windowlist.appendHead(t);
				}
			}
		}
	}

	private void printWindowList()
	{
	}

	private boolean m_mousetransparent;

	public static void setMouseTransparent(Component c, boolean mt)
	{
		AtHelper h = getHelper(c);
		if (h != null)
		{
			h.m_mousetransparent = mt;
		}
	}

	// Redelivers a mouse event to the AtiControl found under its location.

	public static void reRouteMouseEvent(MouseEvent ev, Point p)
	{
		// A caller-supplied Point is reused to avoid allocation. On return it holds the location
		// in the target's coordinates.
		if (p == null)
		{
			p = new Point(ev.getX(), ev.getY());
		}
		else
		{
			p.setLocation(ev.getX(), ev.getY());
		}
		// The hit test leaves p in the coordinates of the found component, which feeds the new
		// event below.
		Component c = findMouseTarget(ev.getComponent(), p);

		if (!(c instanceof AtiControl))
		{
			return;
		}

		int id = ev.getID();

		// A new event is built only when the target differs. It keeps the time, modifiers, click
		// count and popup flag, but with the translated point.
		if (c != ev.getComponent())
		{
			ev = new MouseEvent(c, id, ev.getWhen(), ev.getModifiers(), p.x, p.y, ev.getClickCount(), ev.isPopupTrigger());
		}

		// Moves and drags go to a separate delivery path from presses, releases, clicks and
		// crossings.
		if (id == MouseEvent.MOUSE_MOVED || id == MouseEvent.MOUSE_DRAGGED)
		{
			((AtiControl)c).deliverMouseMoveEvent(ev);
		}
		else
		{
			((AtiControl)c).deliverMouseEvent(ev);
		}
	}

	public static void setTranslatedPoint(MouseEvent ev, Component c, Point p)
	{
		p.setLocation(ev.getX(), ev.getY());
		translatePoint(p, ev.getComponent(), c);
	}

	private static Point getScreenLocation(Component ch)
	{
		// Sums up the offsets of components that are not showing until a
		// showing ancestor (or a window) is reached.

		int xsum = 0;
		int ysum = 0;
		while (true)
		{
			// The offsets of hidden components are added up. A component at (10,5) in a hidden
			// panel at (30,40), inside a showing window at screen (200,100), gives (240,145).
			if (ch.isShowing())
			{
				Point pt = ch.getLocationOnScreen();
				pt.translate(xsum, ysum);
				return pt;
			}
			else
			{
				xsum += ch.getX();
				ysum += ch.getY();

				Component o = ch;
				ch = ch.getParent();
				if (o instanceof Window)
				{
					return new Point(xsum, ysum);
				}
			}
		}
	}
	

	public static void translatePoint(Point p, Component from, Component to)
	{
		// Each component's screen origin is found, and p is shifted by the difference. A point
		// (5,5) in a component at screen (100,50) becomes (55,25) in one at screen (50,30).
		if (to != from)
		{
			Point cpt = getScreenLocation(from);
			Point opt = getScreenLocation(to);

			p.translate(cpt.x - opt.x, cpt.y - opt.y);
		}
	}

	public static Component findMouseTarget(Component from, Point p)
	{
		// p is taken to be in from's coordinates, and pt becomes its screen position.
		Point pt = getScreenLocation(from);

		pt.translate(p.x, p.y);

		// Scan the top level windows from front to back.

		AtHelper ch = (AtHelper)m_windowlist.getHead();
		while (null != ch)
		{
			Component c = ch.m_component;
			if (c.isShowing())
			{
				((Container)c).getInsets();

				Point wpt = c.getLocationOnScreen();
				if (((Container)c).contains(pt.x - wpt.x, pt.y - wpt.y))
				{
					// p is converted from from's coordinates into the window's before the search
					// among its children.
					translatePoint(p, from, c);
					return findMouseTargetChild((Container)c, p);
				}
			}

			ch = (AtHelper)ch.getNext();
		}
		return null;
	}

	private static Component findMouseTargetChild(Container par, Point p)
	{
		synchronized (par.getTreeLock())
		{
			int len = par.getComponentCount();
			for (int i = 0; i < len; i++)
			{
				Component cc = par.getComponent(i);

				// Children marked mouse-transparent, or not showing, are skipped, so the events
				// reach what lies beneath them.
				AtHelper h = getHelper(cc);
				if ((h == null || !h.m_mousetransparent) && cc.isShowing())
				{
					// p is moved into the child's coordinates for the test. On a miss it is moved
					// back before the next sibling is tried.
					p.translate(-cc.getX(), -cc.getY());
					if (cc.contains(p))
					{
						if (cc instanceof Container)
						{
							// The recursion never returns null, because it falls back to its own
							// container. So a hit on a container yields its deepest showing child
							// under the point, or the container itself.
							Component ccc = findMouseTargetChild((Container)cc, p);
							return ccc == null ? cc : ccc;
						}
						else
						{
							return cc;
						}
					}
					p.translate(cc.getX(), cc.getY());
				}
			}

			return par;
		}
	}

	//  Common key preprocessing for AtiControl implementations.
	static boolean preprocessKey(Component c, KeyEvent evt)
	{
		// The focus manager sees the key first. Anything it consumes is treated as handled.
		FocusManager.getCurrentManager().processKeyEvent(c, evt);

		if (evt.isConsumed())
		{
			return true;
		}

		int id = evt.getID();
		int keyCode = evt.getKeyCode();
		int mods = evt.getModifiers();

		// The nearest AtiControl ancestor decides and its answer is returned. The checks below run
		// only when c has no such ancestor.
		Container cp = c.getParent();
		while (cp != null)
		{
			if (cp instanceof AtiControl)
			{
				return ((AtiControl)cp).preprocessKeyEvent(evt);
			}
			cp = cp.getParent();
		}

		// Ctrl-Shift-F12 on a window dumps its component tree.
		if (c instanceof Window && id == KeyEvent.KEY_RELEASED && keyCode == KeyEvent.VK_F12 && mods == (InputEvent.SHIFT_MASK | InputEvent.CTRL_MASK))
		{
			// The dump happens only when AGC.m_gestalt is null, but the key is reported handled
			// either way.
			if (null == AGC.m_gestalt)
			{
				AtHelper.dumpComponents((Container)c, 0);
			}
			return true;
		}

		if (AGC.isMSVM)
		{
			// Under AGC.isMSVM, a press of Alt or Ctrl while both modifiers are held is swallowed,
			// and so is every Alt release.
			if (id == KeyEvent.KEY_PRESSED)
			{
				if (keyCode == KeyEvent.VK_ALT || keyCode == KeyEvent.VK_CONTROL)
				{
					int lrshift = InputEvent.ALT_MASK | InputEvent.CTRL_MASK;
					if (mods == lrshift)
					{
						return true;
					}
				}
			}
			else if (id == KeyEvent.KEY_RELEASED)
			{
				if (keyCode == KeyEvent.VK_ALT)
				{
					return true;
				}
			}
		}

		return false;
	}

	// Official support for debugging

	private static boolean DEBUG = false;
	private static final String blanks = "                                              ";
	private static final int INDENT_PER_LEVEL = 2;

	public static final void dumpComponents(Container c, int level)
	{
		if (level == 0)
		{
			System.out.println(c);
			// Level 0 prints the root and indents its children by two columns. Each deeper level
			// adds two more, taken as a prefix of blanks.
			level += INDENT_PER_LEVEL;
		}

		String indent = blanks.substring(0, level);
		int opaque;

		synchronized (c.getTreeLock())
		{
			for (int i = 0, len = c.countComponents(); i < len; i++)
			{
				Component cc = c.getComponent(i);
				try
				{
					// A component that is not a JComponent fails the cast and gets index 0.
					// Otherwise a non-opaque component adds 1 and a double-buffered one adds 1.
					JComponent jc = (JComponent)cc;
					opaque = jc.isOpaque() ? 0 : 1;
					opaque += jc.isDoubleBuffered() ? 1 : 0;
				}
				catch (Exception ex)
				{
					opaque = 0;
				}

				System.out.println(indent + c_state[opaque] + cc);
				if (cc instanceof Container)
				{
					dumpComponents((Container)cc, level + INDENT_PER_LEVEL);
				}
			}
		}
	}

	/**
	 * Tags printed before each component, indexed by the value computed in dumpComponents.
	 */
	private static final String[] c_state =
	{
	"",
	"{O}",
	"{T}",
	"{TO}",
	};

	public static AtHelper getTopLevel(AtHelper ch)
	{
		// Iterates the window list front to back. Pass null to get the head, then each result in
		// turn. null marks the end.
		if (null == ch)
		{
			return (AtHelper)m_windowlist.getHead();
		}
		else
		{
			return (AtHelper)ch.getNext();
		}
	}
	
	public Component getComponent()
	{
		return m_component;
	}

	public static Component getCurrentFocus()
	{
		// Without a recorded focus, the windows are asked front to back and the first non-null
		// focus owner is used. If none has one, null is returned.
		if (m_currentfocus == null)
		{
			Component c = null;
			AtHelper ch = (AtHelper)m_windowlist.getHead();
			while (null != ch && c == null)
			{
				Window w = (Window)ch.m_component;
				c = w.getFocusOwner();
				ch = (AtHelper)ch.getNext();
			}
			return c;
		}
		else
		{
			return m_currentfocus;
		}
	}


	// Cursor helpers, delegated to WaitHelper.

	public static void setCursor(Component c, int cursorType)
	{
		setCursor(c, Cursor.getPredefinedCursor(cursorType));
	}

	public static void setCursor(Component c, Cursor cursor)
	{
		WaitHelper.setCursor(c, cursor);
	}

	public static void beginWaitCursor(Component c)
	{
		WaitHelper.begin(c);
	}

	public static void endWaitCursor(Component c)
	{
		WaitHelper.end(c);
	}


	private static Component getHeavyAncestor(Component c)
	{
		// The walk starts with c itself and returns the first Panel or Window on its parent chain.
		do
		{
			if (c instanceof Panel || c instanceof Window)
			{
				return c;
			}
			c = c.getParent();
		}
		while (true);
	}

	static void dispatchMenuCommand(Component c, int aid)
	{
		// If the component is outside the current focus chain, deliver
		// the command to it directly; otherwise post it.

		if (c != null && !isDescendent(c, getCurrentFocus()))
		{
			deliverAtCommand(c, aid, null);
		}
		else
		{
			postAtCommand(aid, null);
		}
	}


	public static final void fireAtCommand(int aid, Object arg)
	{
		deliverAtCommand(getCurrentFocus(), aid, arg);
	}

	public static final void postAtCommand(int aid, Object arg)
	{
		// The command is posted through the frontmost window's helper. With no windows listed,
		// nothing is posted.
		AtHelper ch = (AtHelper)m_windowlist.getHead();
		if (ch != null)
		{
			AgoPrivateSupport.postMenuCommand(ch, aid, arg);
		}
	}


	public boolean filterAtCommand(int aid, Object arg)
	{
		// As a command filter, a helper sends every command to the current focus and reports it as
		// handled.
		fireAtCommand(aid, arg);
		return true;
	}

	public final static void deliverAtCommand(Component c, int aid, Object arg)
	{
		// The climb starts at c itself and stops at the first AtiControl. A null c, or a chain
		// without one, drops the command.
		while (null != c) 
		{
			if (c instanceof AtiControl)
			{
				break;
			}
			c = c.getParent(); 
		}
		if (null == c)
		{
			if ((ADB_ATCOMMANDS & AtHelper.m_debugflags) != 0)
			{		
				System.out.println("AtCommand to Bit Bucket. Id = " + aid);
			}
			return;
		}

		if ((ADB_ATCOMMANDS & AtHelper.m_debugflags) != 0)
		{
		}

		((AtiControl)c).doAtCommand(aid, arg); 
	}

	public final static void defAtCommandHandler(Component c, int aid, Object arg)
	{
		// A filter that returns true ends handling. Otherwise the command goes to the parent
		// chain, and with no parent it is dropped.
		if (c instanceof AgiCommandFilter)
		{
			if (((AgiCommandFilter)c).filterAtCommand(aid, arg))
			{
				if ((ADB_ATCOMMANDS & AtHelper.m_debugflags) != 0)
				{
					System.out.println("AtCommand Handled by: " + c);
				}
				
				return;
			}
		}

		deliverAtCommand(c.getParent(), aid, arg);
	}


	/*
	 * Keeps the native child peers of a container positioned relative
	 * to its nearest heavyweight ancestor.
	 */

	static void adjustChildPeerLocations(Container c, boolean recursive)
	{
		// The 'H' UI flag turns off all peer adjustment.
		if (getUIFlag(DONT_ADJUST_HEAVY_PEERS))
		{
			return;	
		}
		
		// Offsets are added up through lightweight ancestors. A container at (5,5) in a
		// lightweight panel at (10,20), inside a heavyweight one, gets (15,25).
		int dx = c.getX();
		int dy = c.getY();
		
		Container par = c;
		while (true)
		{
			par = par.getParent();
			if (par == null)
			{
				return;
			}
			// The climb stops silently at an undisplayable ancestor or at the top, so nothing is
			// adjusted before the hierarchy has peers.
			if (!par.isDisplayable())
			{
				return;
			}
			if (!par.isLightweight())
			{
				adjustChildPeerLocations(c, recursive, dx, dy);
				return;
			}
			dx += par.getX();
			dy += par.getY();
		}
	}

	static void adjustChildPeerLocations(Container c, boolean recursive, int dx, int dy)
	{
		if (getUIFlag(DONT_ADJUST_HEAVY_PEERS))
		{
			return;	
		}
		
		Component kid[] = c.getComponents();
		for (int kx = 0; kx < kid.length; kx++)
		{
			Component k = kid[kx];
			if (!k.isDisplayable())
			{
				continue;
			}
			// x and y are the child's offset from the heavyweight ancestor, and they become the
			// base for its own children.
			int x = dx + k.getX();
			int y = dy + k.getY();
			// AWT itself keeps native children of lightweight containers in place.
			if (k.isLightweight() && recursive && k instanceof Container)
			{
				adjustChildPeerLocations((Container)k, recursive, x, y);
			}
		}
	}

	// show or hide the child peers of a container

	static void adjustChildPeerVisibility(Container c, boolean recursive, boolean show)
	{
		if (getUIFlag(DONT_ADJUST_HEAVY_PEERS))
		{
			return;	
		}
		
		Component kid[] = c.getComponents();

		for (int kx = 0; kx < kid.length; kx++)
		{
			Component k = kid[kx];
			if (!k.isDisplayable())
			{
				continue;
			}
			
			// When showing, only components that are themselves visible
			// get their peers shown (AWT shows and hides native children itself).
			
			if (!show || k.isVisible())
			{
				// Only lightweight containers are descended into; heavyweight children carry their
				// own peers.
				if (k.isLightweight() && recursive && k instanceof Container)
				{
					adjustChildPeerVisibility((Container)k, recursive, show);
				}
			}
		}
		return;
	}

	// Splash window support

	private static Window m_splashwindow;
	private static long m_endsplashtime;
	private static boolean m_timeoutactive;

	public static void registerSplash(Window w, long duration)
	{
		// Sets the deadline from now. The timeout stays disarmed until another window sends a
		// window event.
		m_splashwindow = w;
		m_timeoutactive = false;
		m_endsplashtime = System.currentTimeMillis() + duration;
	}

	// A key press, or a click on the splash window, dismisses the splash.
	// Once another window sends a window event, the splash is dismissed
	// after its time has run out.
	private static boolean notifySplashEvent(AWTEvent ev)
	{
		if (m_splashwindow == null)
		{
			return false;
		}

		int id = ev.getID();
		Object src = ev.getSource();

		// Any key press anywhere ends the splash and is consumed, so it goes no further.
		if (id == KeyEvent.KEY_PRESSED)
		{
			killSplash();
			((KeyEvent)ev).consume();
			return true;
		}
		if (id == MouseEvent.MOUSE_CLICKED && src == m_splashwindow)
		{
			killSplash();
			return true;
		}
		// The first window event whose source is not the splash arms the timeout. After that, any
		// event past the deadline closes the splash.
		if (!m_timeoutactive && ev instanceof WindowEvent && src != m_splashwindow)
		{
			m_timeoutactive = true;
		}
		if (m_timeoutactive && System.currentTimeMillis() - m_endsplashtime > 0L)
		{
			killSplash();
		}
		return false;
	}

	public static void killSplash()
	{
		if (m_splashwindow != null)
		{
			// The field is cleared before hide and dispose, so a nested call made while hiding
			// finds nothing to kill.
			Window w = m_splashwindow;
			m_splashwindow = null;
			w.hide();
			w.dispose();
		}
	}
	
	/**
	 * Bits of m_debugflags. K, W, M, F and O are handed to the AWT listener and cleared here once
	 * it exists.
	 */
	public static final int ADB_KEYMESSAGES = 0x0001;
	public static final int ADB_WINDOWMESSAGES = 0x0002;
	public static final int ADB_FIREEVENTS = 0x0004;
	public static final int ADB_MOUSEMESSAGES = 0x0008;
	public static final int ADB_PAINTMESSAGES = 0x0010;
	public static final int ADB_ATCOMMANDS = 0x0020;
	public static final int ADB_TIMERMESSAGES = 0x0040;
	public static final int ADB_FOCUSMESSAGES = 0x0080;
	public static final int ADB_COMMANDENABLING = 0x0100;
	public static final int ADB_OTHERMESSAGES = 0x0200;
	public static final int ADB_GRAPHICSMESSAGES = 0x0800;
	public static final int ADB_ALLMESSAGES = 0x0FFF;

	public static final int ADB_DEBUGGEREVENTS = 0x8000;
	
	/**
	 * Bits of m_uiflags, set by letters in initUIFlags and tested through getUIFlag.
	 */
	public static final int USE_NATIVE_CHARSWIDTHS               = 0x0001;
	public static final int USE_JAVA_LOOK_AND_FEEL               = 0x0002;
	public static final int DONT_ADJUST_HEAVY_PEERS              = 0x0004;
	public static final int USE_NATIVE_REPAINT_MANAGER           = 0x0008;
	public static final int USE_LIGHTWEIGHT_POPUPS               = 0x0010;
	public static final int TURN_OFF_MISC_UI_FIXES               = 0x0020;
	public static final int TURN_OFF_WINDOWS_COMPATIBILITY_FIXES = 0x0040;
	public static final int USE_SWING_FOCUS_MANAGER              = 0x0080;
	public static final int ALL_UI_FLAGS 	                  		 = 0xFFFF;

	
	/**
	 * Flags only accumulate. Repeated init calls OR in more bits and never clear any, apart from
	 * the hand-off of the AWT-listener bits.
	 */
	private static int m_debugflags;
	private static int m_uiflags;

	/**
	 * Raw string from initDebuggerFlags, returned as it is by getDebugString(ADB_DEBUGGEREVENTS).
	 */
	private static String m_debuggereventflags;
	
	// The debugger.
	private static PvAWTListener m_awtlistener;

	public static void initDebugFlags(String flags)
	{
		int len = flags.length();

		// Parse the string and turn on what is asked for..
		
		for (int i = 0; i < len; i++)
		{
			// Each character sets one bit. E, P and G also print a notice, and an unknown
			// character is reported and skipped.
			char ch = flags.charAt(i);

			switch (ch)
			{
				case 'E':
					m_debugflags |= ADB_ATCOMMANDS;
					System.out.println("[Log AtCommands]");
					break;
				case 'K':
					m_debugflags |= ADB_KEYMESSAGES;
					break;
				case 'M':
					m_debugflags |= ADB_MOUSEMESSAGES;
					break;
				case 'O':
					m_debugflags |= ADB_OTHERMESSAGES;
					break;
				case 'W':
					m_debugflags |= ADB_WINDOWMESSAGES;
					break;
				case 'F':
					m_debugflags |= ADB_FOCUSMESSAGES;
					break;
				case 'P':
					m_debugflags |= ADB_PAINTMESSAGES;
					System.out.println("[Log Paint Processing Messages]");
					break;
				case 'T':
					m_debugflags |= ADB_TIMERMESSAGES;
					break;
				case 'C':
					m_debugflags |= ADB_COMMANDENABLING;
					break;
				case 'V':
					m_debugflags |= ADB_FIREEVENTS;
					break; 
				case 'G':
					m_debugflags |= ADB_GRAPHICSMESSAGES;
					System.out.println("[Log Debug Graphics Messages]");
					break;
				default:
					System.out.println("Unknown debug flag ('" + ch + "')");
					break;
			}
		}
		// With "EK", the flags become 0x21. The listener is built with 0x21 and registered for all
		// event types, and then only 0x20 stays here.
		if (0 != (m_debugflags & (ADB_KEYMESSAGES | ADB_WINDOWMESSAGES | ADB_MOUSEMESSAGES | ADB_FOCUSMESSAGES | ADB_OTHERMESSAGES)))
		{
			m_awtlistener = new PvAWTListener(m_debugflags);
			Toolkit tk = Toolkit.getDefaultToolkit();
			tk.addAWTEventListener(m_awtlistener, -1);

			m_debugflags &= ~(ADB_KEYMESSAGES | ADB_WINDOWMESSAGES | ADB_MOUSEMESSAGES | ADB_FOCUSMESSAGES | ADB_OTHERMESSAGES);
		}
	}
	
	public static void initUIFlags(String flags)
	{
		int len = flags.length();

		// Parse the string and turn on what is asked for..
		
		for (int i = 0; i < len; i++)
		{
			char ch = flags.charAt(i);

			switch (ch)
			{
				case 'C':
					m_uiflags |= USE_NATIVE_CHARSWIDTHS;
					break;
				case 'H':
					m_uiflags |= DONT_ADJUST_HEAVY_PEERS;
					break;
				case 'J':
					m_uiflags |= USE_JAVA_LOOK_AND_FEEL;
					break;
				case 'R':
					m_uiflags |= USE_NATIVE_REPAINT_MANAGER;
					break;
				case 'L':
					m_uiflags |= USE_LIGHTWEIGHT_POPUPS;
					break;
				case '*':
					m_uiflags |= ALL_UI_FLAGS;
					// '*' sets every bit except the Java look and feel. A later 'J' in the same
					// string can still set that one.
					m_uiflags &= ~USE_JAVA_LOOK_AND_FEEL;					
					break;
				case 'M':
					m_uiflags |= TURN_OFF_MISC_UI_FIXES;
					break;
				case 'W':
					m_uiflags |= TURN_OFF_WINDOWS_COMPATIBILITY_FIXES;
					break;
				case 'F':
					m_uiflags |= USE_SWING_FOCUS_MANAGER;
					break;
				default:
					System.out.println("Unknown ui flag ('" + ch + "')");
					break;
			}
		}
	}

	public static void initDebuggerFlags(String flags)
	{
		// Marks debugger events as on and keeps the string for getDebugString.
		m_debugflags |= ADB_DEBUGGEREVENTS;
		
		m_debuggereventflags = flags;
	}

	public static boolean getDebugFlag(int mask)
	{
		return 0 != (m_debugflags & mask);
	}

	public static String getDebugString(int mask)
	{
		// Asking for the debugger events flag returns the debugger's string.
		
		if (mask == ADB_DEBUGGEREVENTS)
		{
			return m_debuggereventflags;
		}
		
		StringBuffer sb = new StringBuffer();
		
		// Bits held here are read from m_debugflags. The AWT-message bits are queried from the
		// listener, because they were cleared here.
		int newmask = (m_debugflags & mask);

		if (null != m_awtlistener)
		{
			// These flags are held by the AWT listener.
			
			int fromawt = mask & (ADB_KEYMESSAGES | ADB_WINDOWMESSAGES | ADB_MOUSEMESSAGES | 
															ADB_FOCUSMESSAGES | ADB_OTHERMESSAGES);
			
			if (m_awtlistener.getDebugFlag(fromawt & ADB_KEYMESSAGES))
			{
				sb.append('K');
			}
			if (m_awtlistener.getDebugFlag(fromawt & ADB_WINDOWMESSAGES))
			{
				sb.append('W');
			}
			if (m_awtlistener.getDebugFlag(fromawt & ADB_MOUSEMESSAGES))
			{
				sb.append('M');
			}
			if (m_awtlistener.getDebugFlag(fromawt & ADB_FOCUSMESSAGES))
			{
				sb.append('F');
			}
			if (m_awtlistener.getDebugFlag(fromawt & ADB_OTHERMESSAGES))
			{
				sb.append('O');
			}
		}

		if (0 != (newmask & ADB_FIREEVENTS))	
			sb.append('V');
		if (0 != (newmask & ADB_PAINTMESSAGES))	
			sb.append('P');
		if (0 != (newmask & ADB_ATCOMMANDS))	
			sb.append('E');
		if (0 != (newmask & ADB_TIMERMESSAGES))	
			sb.append('T');
		if (0 != (newmask & ADB_COMMANDENABLING))	
			sb.append('C');
		if (0 != (newmask & ADB_GRAPHICSMESSAGES))	
			sb.append('G');
		
		// Letters come out in a fixed order: K W M F O V P E T C G. An empty result is returned as
		// null.
		return sb.length() > 0 ? sb.toString() : null;
	}

	public static boolean getUIFlag(int mask)
	{
		return 0 != (m_uiflags & mask);
	}

	public static String getUIFlagString(int mask)
	{
		StringBuffer sb = new StringBuffer();
		
		int result = (m_uiflags & mask);

		// Only the C bit is reported; the other UI bits never appear in the string.
		if (0 != (result & USE_NATIVE_CHARSWIDTHS))	
		{
			sb.append('C');
		}
		return sb.length() > 0 ? sb.toString() : null;
	}
}
