package com.syrorio.rt.atlas;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowListener;

import javax.swing.JDialog;
import javax.swing.JRootPane;
import javax.swing.RepaintManager;

/**
 * Atlas' dialog: routes its events through AtHelper like AtFrame, shows one primary component
 * and hands the object given to closeDialog back to the caller of show.
 */
public class AtDialog extends JDialog implements AtiControl, AgiPaintable
{
	private AtPanel m_contentpane;
	private AtHelper m_helper;
	private Object m_retval;

	public AtDialog(Frame owner, String title, boolean modal)
	{
		super(owner, title, modal);
		init();
		m_helper.setOwnerFrame(owner);
	}

	public AtDialog(Dialog owner, String title, boolean modal)
	{
		super(owner, title, modal);
		init();
		m_helper.setOwnerFrame(owner);
	}

	private void init()
	{
		setContentPane(m_contentpane = new AtPanel());
		m_helper = new AtHelper(this, false);
		// Without these, processEvent would not see the events no listener is registered for.
		enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK
				| AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.WINDOW_EVENT_MASK);
		m_contentpane.setDoubleBuffered(true);
	}

	/**
	 * Shows comp as the primary component of the dialog; listener, when given, gets the window's
	 * events. A modal dialog returns when it is closed, with the object passed to closeDialog
	 * (null when it was closed otherwise); a modeless one returns itself at once.
	 */
	public Object show(Component comp, WindowListener listener)
	{
		// Cleared so a value from an earlier closeDialog is not returned.
		m_retval = null;
		Container c = getContentPane();
		c.setLayout(new AtBorderPanelLayout());
		c.add(AtBorderPanelLayout.PRIMARY, comp);
		if (listener != null)
			addWindowListener(listener);
		AtHelper.sizeAndShowWindow(this, getOwner());
		if (!isModal())
			return this;
		// Removed so a reused dialog does not pile up listeners.
		if (listener != null)
			removeWindowListener(listener);
		// closeDialog already disposed the dialog; this covers a dialog closed some other way.
		if (isDisplayable())
			dispose();
		return m_retval;
	}

	/** Closes the dialog; a modal show returns retval. */
	public void closeDialog(Object retval)
	{
		// Set before hiding, since hiding a modal dialog lets show go on and read it.
		m_retval = retval;
		setVisible(false);
		dispose();
	}

	public void update(Graphics g)
	{
		// Paints without clearing first; the dialog is opaque and paints all of itself.
		paint(g);
	}

	public final void paint(Graphics g)
	{
		if (RepaintManager.currentManager(this) instanceof AtRepaintManager)
			AtRepaintManager.paint(g, this, g.getClipBounds());
		else
			super.paint(g);
	}

	public void paintComponent(Graphics g)
	{
	}

	public void paintBorder(Graphics g)
	{
	}

	public boolean isOpaque()
	{
		return true;
	}

	public final void processEvent(AWTEvent e)
	{
		// The helper sees every event first, and an event it handled never reaches Swing.
		if (!m_helper.preprocessEvent(e))
			super.processEvent(e);
	}

	public boolean preprocessKeyEvent(KeyEvent e)
	{
		return AtHelper.preprocessKey(this, e);
	}

	public boolean isFocusTraversable()
	{
		return false;
	}

	public void doAtCommand(int cmd, Object data)
	{
		AtHelper.defAtCommandHandler(this, cmd, data);
	}

	public void enableAtCommands(AtCommandStateMgr statemgr)
	{
	}

	public void setRequestFocusEnabled(boolean b)
	{
	}

	public boolean isRequestFocusEnabled()
	{
		return true;
	}

	public void grabFocus()
	{
	}

	public void deliverMouseEvent(MouseEvent e)
	{
		processMouseEvent(e);
	}

	public void deliverMouseMoveEvent(MouseEvent e)
	{
		processMouseMotionEvent(e);
	}

	public final AtHelper getHelper()
	{
		return m_helper;
	}

	protected JRootPane createRootPane()
	{
		// Called from the JDialog constructor before init runs, so m_helper is still null here.
		return new AtRootPane();
	}
}
