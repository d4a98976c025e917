/*
 * Captures what each usage entry point prints when run with -ss_noconsole, and checks the heading
 * and one option line of each.
 */
package com.syrorio.app;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

/** The usage screens print their usage text with -ss_noconsole. */
public class UsageTest
{
	/**
	 * Swaps System.out for a UTF-8 buffer while main runs and returns the decoded text. The
	 * finally restores the original stream even when main throws, so later tests still print to
	 * the real console.
	 */
	private static String printed(Runnable main) throws Exception
	{
		PrintStream old = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true, "UTF-8"));
		try
		{
			main.run();
		}
		finally
		{
			System.setOut(old);
		}
		return buf.toString("UTF-8");
	}

	@Test
	public void jRunnerUsageIsPrinted() throws Exception
	{
		String text = printed(() -> SilverJRunnerUsage.main(new String[] { "-ss_noconsole" }));
		assertTrue(text, text.startsWith("Usage: SilverJRunner <server> <database>"));
		assertTrue(text, text.contains("\n  -AS_NOCONSOLE"));
	}

	@Test
	public void j2eeClientUsageIsPrinted() throws Exception
	{
		String text = printed(() -> SilverJ2EEClientUsage.main(new String[] { "-ss_noconsole" }));
		assertTrue(text, text.startsWith("Usage: SilverJ2EEClient <server> <database> <client jar>"));
		assertTrue(text, text.contains("\n  -AS_USERNAME=<name>"));
	}
}
