package com.syrorio.des.impl.desutil;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ProcessReaderThread is a thread to read from either the standard or
 * error stream of a process in ProcessReader.
 */

class ProcessReaderThread extends Thread
{
	/**
	 * Create a new ProcessReaderThread.
	 *
	 * @param pr the ProcessReader that is owner and uses this thread
	 * @param in the InputStream to read from
	 * @param out the OutputStream to write the output to
	 * @param name the name of the process displayed in messages
	 */
	ProcessReaderThread(ProcessReader pr, InputStream in, OutputStream out,
	                    String name)
	{
		m_pr = pr;
		m_in = new BufferedInputStream(in);
		m_out = out;
		m_name = name;
	}


	public void run()
	{
		try {
			byte[] buf = new byte[1024];
			int len;
			// Stops on -1 at end of stream; a read of 0 would also end the loop.
			while ((len = m_in.read(buf)) > 0)
				m_out.write(buf, 0, len);

			// Reached only on a normal end of stream; after an exception the owner never counts
			// this stream and done() stays false.
			m_pr.doneWithStream(m_in);
		} catch (Exception ex) {
			System.out.println(
				"An error occurred while trying to access the process " +
				m_name + ".");
			System.out.println(ex);
		}
	}


	private ProcessReader m_pr;
	private String m_name;
	private InputStream m_in;
	private OutputStream m_out;
}
