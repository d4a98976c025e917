package com.syrorio.srv.dbutil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;

/**
 * Prints the server's start-up progress: a message shows when its level is at most the
 * verbose level chosen (--v), to the console or to the file chosen (--f).
 */
public class AgVerbosePrintWriter extends PrintWriter
{
	private final int m_level;

	public AgVerbosePrintWriter(int level)
	{
		// Autoflush is on, so each progress line shows at once.
		super(System.out, true);
		m_level = level;
	}

	public AgVerbosePrintWriter(int level, String fileName)
	{
		super(open(fileName), true);
		m_level = level;
	}

	private static OutputStream open(String fileName)
	{
		try {
			// Appends to an existing file. If the file cannot be opened, output goes to the
			// console instead.
			return new FileOutputStream(fileName, true);
		} catch (IOException e) {
			System.err.println("Cannot write verbose output to " + fileName + ": " + e.getMessage());
			return System.out;
		}
	}

	public void println(int level, String msg)
	{
		// E.g. with --v 2, levels 0 to 2 print and level 3 does not.
		if (level <= m_level)
			println(msg);
	}
}
