package com.syrorio.rt.atlas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;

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
		// A modal show blocks this thread, so another thread waits for the dialog to appear and
		// then closes it.
		Thread closer = new Thread()
		{
			public void run()
			{
				try
				{
					for (int i = 0; i < 200 && !dlg.isShowing(); i++)
						Thread.sleep(50);
					// closeDialog runs on the event dispatch thread, where Swing calls belong.
					SwingUtilities.invokeLater(() -> dlg.closeDialog("chosen"));
				}
				catch (InterruptedException ex)
				{
				}
			}
		};
		closer.start();
		Object ret = dlg.show(new JLabel("body"), null);
		closer.join();
		assertEquals("chosen", ret);
		// Closing the dialog also disposes it.
		assertFalse(dlg.isDisplayable());
	}

	@Test
	public void modelessShowReturnsTheDialog()
	{
		AtDialog dlg = new AtDialog((Frame) null, "modeless", false);
		try
		{
			// A modeless show returns at once with the dialog itself, which stays open until
			// disposed.
			assertSame(dlg, dlg.show(new JLabel("body"), null));
			assertTrue(dlg.isShowing());
		}
		finally
		{
			dlg.dispose();
		}
	}
}
