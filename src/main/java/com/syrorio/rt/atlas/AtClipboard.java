package com.syrorio.rt.atlas;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;

/**
 * The clipboard Atlas controls cut, copy and paste through: the system clipboard, or a clipboard
 * local to this process where the system one cannot be used (no display, or no permission).
 */
public class AtClipboard
{
	private static Clipboard g_local;

	public static synchronized Clipboard getSystemClipboard()
	{
		try
		{
			return Toolkit.getDefaultToolkit().getSystemClipboard();
		}
		catch (RuntimeException ex)
		{
			// HeadlessException and SecurityException land here. One local clipboard is made, and
			// every later caller shares it.
			if (g_local == null)
				g_local = new Clipboard("AtClipboard");
			return g_local;
		}
	}
}
