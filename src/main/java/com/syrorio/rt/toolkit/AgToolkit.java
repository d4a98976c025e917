package com.syrorio.rt.toolkit;

import java.awt.Frame;
import java.awt.Window;

/**
 * Window operations the AWT offers only indirectly.
 */
public class AgToolkit
{
	private static final AgToolkit g_toolkit = new AgToolkit();

	public static AgToolkit getToolkit()
	{
		return g_toolkit;
	}

	public void maximizeWindow(Frame frame)
	{
		// ORing keeps the other state bits, such as ICONIFIED, while adding both maximized bits.
		frame.setExtendedState(frame.getExtendedState() | Frame.MAXIMIZED_BOTH);
	}

	/** Brings the window to the front and gives it the focus. */
	public void activateWindow(Window w)
	{
		w.toFront();
		// Raising comes first. The focus request may still be refused by the platform.
		w.requestFocus();
	}
}
