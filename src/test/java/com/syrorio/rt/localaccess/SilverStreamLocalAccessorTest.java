/*
 * Checks that the local accessor prompts before every file operation. answer starts a thread that
 * polls for a showing window holding an alert, waits for the test thread to enter the modal loop,
 * then clicks OK or Cancel on the event thread. So answer must be called just before each
 * operation, which blocks in its prompt until that click. After each refusal the test checks that
 * the file's content or existence is unchanged.
 */
package com.syrorio.rt.localaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.syrorio.rt.application.AgfAlert;
import com.syrorio.rt.atlas.DialogTestSupport;
import com.syrorio.rt.form.AgiButton;
import com.syrorio.rt.util.AgoSecurityException;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Every local file access asks the user first: OK lets it happen, Cancel refuses it with a
 * security exception before the file is touched. The prompt is answered with its own buttons.
 */
public class SilverStreamLocalAccessorTest
{
	/**
	 * Depth-first search for the first alert below c; an alert found inside a child container is
	 * searched for a second time in order to return it.
	 */
	private static AgfAlert findAlert(Container c)
	{
		for (Component k : c.getComponents())
		{
			if (k instanceof AgfAlert)
				return (AgfAlert) k;
			if (k instanceof Container && findAlert((Container) k) != null)
				return findAlert((Container) k);
		}
		return null;
	}

	/** Presses the prompt's OK (button 1) or Cancel (button 2) once the prompt shows. */
	private static void answer(final boolean ok)
	{
		// The calling thread is the test thread that will block in the prompt.
		final Thread shower = Thread.currentThread();
		new Thread()
		{
			public void run()
			{
				try
				{
					// Polls every 50 ms for about ten seconds; if no prompt shows, the thread ends
					// without clicking.
					for (int i = 0; i < 200; i++)
					{
						for (Window w : Window.getWindows())
						{
							final AgfAlert alert = w.isShowing() ? findAlert(w) : null;
							if (alert != null)
							{
								// Waits until the test thread runs the prompt's modal loop, so the
								// click lands while the prompt is waiting for an answer.
								DialogTestSupport.awaitModalLoop(shower);
								// Button1 and Button2 are cast to AgiButton in order to call
								// simulateClick.
								EventQueue.invokeLater(() -> ((AgiButton) (ok ? alert.Button1 : alert.Button2)).simulateClick());
								return;
							}
						}
						Thread.sleep(50);
					}
				}
				catch (InterruptedException ex)
				{
				}
			}
		}.start();
	}

	@Test
	public void cancelRefusesEveryAccessAndOkAllowsIt() throws Exception
	{
		File file = File.createTempFile("local", ".txt");
		file.deleteOnExit();
		Files.write(file.toPath(), "hello".getBytes("UTF-8"));
		LocalAccess access = new SilverStreamLocalAccessor(null);

		answer(false);
		try
		{
			// close is reached only if writeFile returns; with Cancel the exception comes first.
			access.writeFile(file).close();
			fail("write was not refused");
		}
		catch (AgoSecurityException e)
		{
			// The refusal's message is the USER_DECLINED text from PvrLocalAccess.
			assertEquals(PvrLocalAccess.getString(PvrLocalAccess.USER_DECLINED), e.getMessage());
		}
		// The refused write left the content written at the start in place.
		assertEquals("hello", new String(Files.readAllBytes(file.toPath()), "UTF-8"));

		answer(false);
		try
		{
			access.deleteFile(file);
			fail("delete was not refused");
		}
		catch (AgoSecurityException e)
		{
		}
		assertTrue(file.exists());

		answer(false);
		try
		{
			access.readFile(file).close();
			fail("read was not refused");
		}
		catch (AgoSecurityException e)
		{
		}

		answer(false);
		try
		{
			access.launchFile(file);
			fail("launch was not refused");
		}
		catch (AgoSecurityException e)
		{
		}

		// Each operation prompts on its own, so answer is called before every call, even right
		// after an allowed one.
		answer(true);
		try (OutputStream out = access.writeFile(file))
		{
			out.write("bye".getBytes("UTF-8"));
		}
		answer(true);
		try (InputStream in = access.readFile(file))
		{
			// The allowed write replaced the old content: reading gives "bye" alone.
			assertEquals("bye", new String(in.readAllBytes(), "UTF-8"));
		}
		answer(true);
		access.deleteFile(file);
		assertFalse(file.exists());
	}
}
