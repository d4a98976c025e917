/*
 * Checks AtDialog's show in modal and modeless form. Also checks how an RTScrollView takes a
 * horizontal bar given after the view was sized.
 */
package com.syrorio.rt.atlas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syrorio.rt.rtcontrol.RTScrollPanel;
import com.syrorio.rt.rtcontrol.RTScrollView;

import java.awt.Adjustable;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** The dialog rule alerts and prompts rest on: a modal show returns what closeDialog was given. */
public class AtDialogTest
{
	@Test
	public void modalShowReturnsTheValueGivenToCloseDialog() throws Exception
	{
		final AtDialog dlg = new AtDialog((Frame) null, "modal", true);
		final Thread shower = Thread.currentThread();
		// Waits until this thread is inside the modal loop before posting closeDialog to the event
		// thread, since an earlier close would be lost.
		Thread closer = new Thread()
		{
			public void run()
			{
				try
				{
					DialogTestSupport.awaitModalLoop(shower);
					SwingUtilities.invokeLater(() -> dlg.closeDialog("chosen"));
				}
				catch (InterruptedException ex)
				{
				}
			}
		};
		closer.start();
		// Blocks until closeDialog runs, then returns its argument.
		Object ret = dlg.show(new JLabel("body"), null);
		closer.join();
		assertEquals("chosen", ret);
		// Closing also disposes the dialog.
		assertFalse(dlg.isDisplayable());
	}

	@Test
	public void modelessShowReturnsTheDialog()
	{
		AtDialog dlg = new AtDialog((Frame) null, "modeless", false);
		try
		{
			// A modeless show returns at once with the dialog itself.
			assertSame(dlg, dlg.show(new JLabel("body"), null));
			assertTrue(dlg.isShowing());
		}
		finally
		{
			dlg.dispose();
		}
	}

	@Test
	public void scrollViewBarTakesAnOriginBeyondTheBarsOldRange()
	{
		// Fixed geometry: content 1000 by 100 with the horizontal origin at 500.
		RTScrollPanel panel = new RTScrollPanel()
		{
			public void onPaintView(Graphics g) {}
			public void onResizeView(int w, int h) {}
			public void onHScroll(int x) {}
			public void onVScroll(int y) {}
			public boolean isCommandKeyEvent(KeyEvent e) { return false; }
			public int getViewOriginX() { return 500; }
			public int getViewOriginY() { return 0; }
			public int getContentWidth() { return 1000; }
			public int getContentHeight() { return 100; }
		};
		RTScrollView view = panel.getView();
		view.setSize(400, 300);
		// Tells the panel the view is 400 wide, so the 1000-wide content must scroll.
		panel.componentResized(new ComponentEvent(view, ComponentEvent.COMPONENT_RESIZED));
		// a new bar has the range 0 to 100; content 1000 wide, 400 shown, origin 500
		AtScrollbar bar = new AtScrollbar(Adjustable.HORIZONTAL);
		view.setScrollers(null, bar);
		// setScrollers has to widen the bar's range so it can hold 500.
		assertEquals(500, bar.getValue());
	}
}
