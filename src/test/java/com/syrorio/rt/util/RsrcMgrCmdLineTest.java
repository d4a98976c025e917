/*
 * Checks the resource manager and the command-line parser. Messages are fetched by number with
 * locale fallback, filled with arguments, and carried by AgoException. Command lines are split
 * into switches, positional arguments and extra arguments.
 */
package com.syrorio.rt.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Locale;

import org.junit.Test;

public class RsrcMgrCmdLineTest
{
	private final AgoRsrcMgr m_rsrc = new AgoRsrcMgr("com/syrorio/rt/util/", "TestRsrc%1.123");

	@Test
	public void messageIdIsTheLineOfTheBundle()
	{
		assertEquals("Hello", m_rsrc.getString(0, Locale.ENGLISH));
		// Message 2 holds a newline and a backslash. A number with no message gives the bundle
		// name followed by "#7".
		assertEquals("Two\nlines with a \\ backslash", m_rsrc.getString(2, Locale.ENGLISH));
		assertEquals("TestRsrc%1.123#7", m_rsrc.getString(7, Locale.ENGLISH));
	}

	@Test
	public void localeBundleWinsAndFallsBackPerBundle()
	{
		// Canada French falls back to the French message. Germany has no bundle of its own, so it
		// gets the default one.
		assertEquals("Bonjour", m_rsrc.getString(0, Locale.CANADA_FRENCH));
		assertEquals("Bonjour", m_rsrc.getString(0, AGC.localeToCode(Locale.FRANCE)));
		assertEquals("Hello", m_rsrc.getString(0, Locale.GERMANY));
	}

	@Test
	public void buildMessageFillsPlaceholders()
	{
		assertEquals("File a.txt not found on srv.", m_rsrc.buildMessage(1, Locale.ENGLISH, "a.txt", "srv"));
		// A null argument fills its placeholder with empty text.
		assertEquals("File x not found on .", m_rsrc.buildMessage(1, Locale.ENGLISH, "x", null));
		// The exception keeps the RuntimeException as its parent and builds its text from message
		// 1 with "b" and "c".
		AgoException ex = new AgoException(new RuntimeException("io"), m_rsrc, 1, "b", "c");
		assertEquals("File b not found on c.", ex.getMessage(Locale.ENGLISH));
		assertEquals("io", ex.getExceptionParent().getMessage());
	}

	@Test
	public void cmdLineSwitchesArgumentsAndExtras()
	{
		String[] argv = { "-AS_NOCONSOLE", "http://h", "-vb", "db", "-c", "2MB", "form", "-dhttp://x", "more", "-z" };
		AgoCmdLine cmd = AgoCmdLine.getCmdLine(argv, "vb", "cdpug", 3);
		assertEquals(3, cmd.getArgCount());
		assertEquals("http://h", cmd.getArgString(0));
		assertEquals("form", cmd.getArgString(2));
		assertNull(cmd.getArgString(3));
		assertTrue(cmd.hasSwitch('v') && cmd.hasSwitch('b'));
		assertEquals("2MB", cmd.getSwitchString('c'));
		assertEquals("http://x", cmd.getSwitchString('d'));
		assertNull(cmd.getSwitchString('p'));
		assertFalse(cmd.hasSwitch('A'));
		assertArrayEquals(new String[] { "more", "-z" }, cmd.getExtraArgs());
	}

	@Test
	public void cmdLineWithoutArguments()
	{
		// A null argv gives an empty command line with no switches and no extras.
		AgoCmdLine cmd = AgoCmdLine.getCmdLine(null, null, null);
		assertEquals(0, cmd.getArgCount());
		assertFalse(cmd.hasSwitch('h'));
		assertEquals(0, cmd.getExtraArgs().length);
	}
}
