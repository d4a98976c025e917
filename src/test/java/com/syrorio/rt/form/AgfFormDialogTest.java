/*
 * Shows the custom colors form modally and in a frame, and checks what it returns and what it
 * shows. showFormModally blocks the test thread in a modal loop, so showAndDo starts a driver
 * thread. The driver waits through DialogTestSupport.awaitModalLoop until that loop runs, then
 * posts the action, a click or a key event, to the event queue. The action closes the dialog and
 * the call returns the form's result. Other tests drive an unshown form directly, read the color
 * picker's default swatches, and find an alert by walking each window's component tree.
 */
package com.syrorio.rt.form;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.syrorio.rt.application.AgaDialog;
import com.syrorio.rt.application.AgaFrame;
import com.syrorio.rt.application.AgfAlert;
import com.syrorio.rt.atlas.DialogTestSupport;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.junit.Test;

/**
 * A designer-made form (the custom colors dialog) shown modally closes with what its buttons give:
 * OK the edited colors, the cancel button (also reached by Escape) null, Enter the default button.
 * Its agDialog alerts show the title as the window's title and the message in the body.
 */
public class AgfFormDialogTest
{
	/**
	 * Builds 16 distinct colors: entry i has red i*16 and blue 255-i*16, so entry 0 is (0,0,255)
	 * and entry 15 is (240,0,15); a fresh array on each call gives an untouched copy to compare
	 * against.
	 */
	private static Color[] colors()
	{
		Color[] c = new Color[16];
		for (int i = 0; i < c.length; i++)
			c[i] = new Color(i * 16, 0, 255 - i * 16);
		return c;
	}

	/** Shows the form modally and, once its modal loop runs, runs action on the event thread. */
	private static Object showAndDo(final PvfCustomColors form, final Runnable action) throws Exception
	{
		// The test thread is the one that will enter the modal loop, so the driver waits on it.
		final Thread shower = Thread.currentThread();
		Thread driver = new Thread()
		{
			public void run()
			{
				try
				{
					DialogTestSupport.awaitModalLoop(shower);
					// The action is posted rather than run on the driver, because it works on
					// components that belong to the event thread.
					EventQueue.invokeLater(action);
				}
				catch (InterruptedException ex)
				{
				}
			}
		};
		driver.start();
		// Blocks until the action closes the dialog; the result is whatever the form closes with.
		Object ret = AgaDialog.showFormModally(null, form, "Custom Colors");
		// Joining ensures the driver has finished before the result is checked.
		driver.join();
		return ret;
	}

	private static KeyEvent key(PvfCustomColors form, int code)
	{
		// A KEY_PRESSED event with no modifiers and no character, as a real press of that key
		// would send.
		return new KeyEvent(form, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED);
	}

	@Test
	public void okClosesWithTheColors() throws Exception
	{
		final PvfCustomColors form = new PvfCustomColors();
		form.init(colors());
		// Nothing was edited, so OK must give back exactly the colors passed to init.
		Object ret = showAndDo(form, () -> form.OK.simulateClick());
		assertArrayEquals(colors(), (Color[]) ret);
	}

	@Test
	public void escapeTakesTheCancelButtonAndEnterTheDefault() throws Exception
	{
		final PvfCustomColors form = new PvfCustomColors();
		form.init(colors());
		assertNull(showAndDo(form, () -> form.preprocessKeyEvent(key(form, KeyEvent.VK_ESCAPE))));

		// A second form is built because the first one has already been shown and closed.
		final PvfCustomColors again = new PvfCustomColors();
		again.init(colors());
		assertArrayEquals(colors(), (Color[]) showAndDo(again, () -> again.preprocessKeyEvent(key(again, KeyEvent.VK_ENTER))));
	}

	@Test
	public void pressingTheOriginalColorRevertsAnEdit() throws Exception
	{
		PvfCustomColors form = new PvfCustomColors();
		form.init(colors());
		// Edits the red component to 200, so there is a change to revert.
		form.Red.setValue(200);
		Rectangle r = form.CurrentRect.getBounds();
		Component top = null;
		// Picks the color well covering a point just inside CurrentRect's top-left corner; the
		// last match in component order wins, and top stays null if none covers the point.
		for (Component c : form.getComponents())
			if (c instanceof AgcColorWell && c.getBounds().contains(r.x + 2, r.y + 2))
				top = c;
		// Arguments: no modifiers, position (1,1) inside the well, one click, no popup trigger;
		// the form is never shown, so the event is dispatched directly.
		top.dispatchEvent(new MouseEvent(top, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1, false));
		// The expected red is that of colors()[0], which is 0, so the press must take Red from 200
		// back to 0.
		assertEquals(colors()[0].getRed(), form.Red.getValue());
	}

	@Test
	public void colorPickerReadsItsSwatchesFromTheFormResources() throws Exception
	{
		// The panel built with true and null offers 16 custom swatches, all expected to be white
		// here.
		Color[] custom = new PvColorPickerPanel(true, null).getCustomColors();
		assertEquals(16, custom.length);
		for (int i = 0; i < custom.length; i++)
			assertEquals(Color.white, custom[i]);
	}

	@Test
	public void formOpensInAFrame()
	{
		PvfCustomColors form = new PvfCustomColors();
		form.init(colors());
		// showForm returns the frame it creates, and the form must report that same frame through
		// getFrame.
		Frame frame = AgaFrame.showForm(form, "Custom Colors");
		try
		{
			assertTrue(form.isShowing());
			assertSame(frame, form.getFrame());
		}
		finally
		{
			frame.dispose();
		}
	}

	/**
	 * Depth-first: returns c if it is an alert, otherwise the first alert among its children in
	 * order, or null.
	 */
	private static AgfAlert alertIn(Component c)
	{
		if (c instanceof AgfAlert)
			return (AgfAlert) c;
		for (int i = 0; c instanceof Container && i < ((Container) c).getComponentCount(); i++)
		{
			AgfAlert a = alertIn(((Container) c).getComponent(i));
			if (a != null)
				return a;
		}
		return null;
	}

	@Test
	public void alertShowsTheTitleAsTitleAndTheMessageInTheBody() throws Exception
	{
		PvfCustomColors form = new PvfCustomColors();
		form.init(colors());
		Frame frame = AgaFrame.showForm(form, "Custom Colors");
		// The driver fills this array; the test reads it only after join, which makes the driver's
		// writes visible.
		final String[] seen = new String[2];
		final Thread shower = Thread.currentThread();
		Thread driver = new Thread(() -> {
			try
			{
				// Polls every 50 ms for up to 200 rounds, about ten seconds, for a showing dialog
				// that contains an alert.
				for (int i = 0; i < 200; i++)
				{
					for (Window w : Window.getWindows())
					{
						AgfAlert alert = (w instanceof Dialog && w.isShowing()) ? alertIn(w) : null;
						if (alert != null)
						{
							// Title and message are read while the dialog is open, before the
							// click closes it.
							seen[0] = ((Dialog) w).getTitle();
							seen[1] = alert.Message.getText();
							DialogTestSupport.awaitModalLoop(shower);
							// The call below asserts true after this click, so Button1 is the yes
							// answer.
							EventQueue.invokeLater(() -> ((AgcButtonText) alert.Button1).simulateClick());
							return;
						}
					}
					Thread.sleep(50);
				}
			}
			catch (InterruptedException ex)
			{
			}
		});
		try
		{
			driver.start();
			// Blocks in the alert's modal loop until the driver clicks.
			assertTrue(form.agDialog.showMessageYesNo("Delete the row?", "Confirm"));
			driver.join();
			assertEquals("Confirm", seen[0]);
			assertEquals("Delete the row?", seen[1]);
		}
		finally
		{
			frame.dispose();
		}
	}
}
