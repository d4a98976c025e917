package com.syrorio.rt.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.syrorio.rt.util.AgoUserLoginInfo;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Menu;

import javax.swing.JLabel;

import org.junit.After;
import org.junit.Test;

/**
 * The generic runner: AgsGeneric shows a component in its frame through AgaApplication, keeps
 * the -AS_* options and lists itself in its window menu.
 */
public class AgsGenericTest
{
	/** The component the runner shows. */
	public static class Shown extends JLabel
	{
		public Shown()
		{
			super("shown");
			setSize(240, 90);
		}
	}

	private Frame m_frame;

	@After
	public void tearDown()
	{
		if (m_frame != null)
			m_frame.dispose();
		AgaApplication.clearLoginInformation();
		// Both hold static state that would otherwise carry into the next test.
		AgaApplication.reset();
	}

	@Test
	public void showsTheComponentInAFrameAndKeepsTheOptions() throws Exception
	{
		String cls = Shown.class.getName();
		AgaApplication.main("com.syrorio.rt.application.AgsGeneric",
				new String[] { "-AS_NOCONSOLE", "-as_username=bob", "-AS_PASSWORD=Se cret", cls });
		// The frame appears asynchronously. Polls up to 200 times 50 ms, about 10 seconds, for a
		// showing AgaFrame titled with the class name.
		for (int i = 0; i < 200 && m_frame == null; i++)
		{
			Thread.sleep(50);
			for (Frame f : Frame.getFrames())
			{
				if (f instanceof AgaFrame && cls.equals(f.getTitle()) && f.isShowing())
					m_frame = f;
			}
		}
		assertNotNull("no frame shows " + cls, m_frame);
		Component shown = find(m_frame, Shown.class);
		assertNotNull(shown);
		assertTrue(shown.isShowing());

		// The options: no console, and the login comes from the command line (names in any case,
		// values as given) without a prompt.
		assertFalse(AgaApplication.consoleEnabled());
		AgoUserLoginInfo login = AgaApplication.app().prompt("server", null, null, false);
		assertEquals("bob", login.username);
		assertEquals("Se cret", login.password);

		// The window menu lists the running subprogram after its fixed items.
		Menu menu = AgaApplication.app().getMasterSubprog().getWindowMenu();
		// The subprogram entry is the last item, numbered from 1.
		assertEquals("1. " + cls, menu.getItem(menu.getItemCount() - 1).getLabel());
	}

	@Test
	public void aQuotedWordIsOneArgument()
	{
		// Single quotes group words into one argument and are dropped. Unquoted words split on
		// spaces.
		assertArrayEquals(new String[] { "x", "two words", "y" },
				AgaApplication.getArgVector("'x' 'two words' y"));
	}

	/**
	 * Depth-first search for the first component of cls, c itself included. Returns null when
	 * there is none.
	 */
	private static Component find(Component c, Class cls)
	{
		if (cls.isInstance(c))
			return c;
		if (c instanceof Container)
		{
			for (Component k : ((Container) c).getComponents())
			{
				Component found = find(k, cls);
				if (found != null)
					return found;
			}
		}
		return null;
	}
}
