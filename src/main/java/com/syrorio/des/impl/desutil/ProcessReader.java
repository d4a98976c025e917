package com.syrorio.des.impl.desutil;

import java.io.IOException;
import java.io.InputStream;

/**
 * ProcessReader copies the standard output and error streams of
 * a process to System.out and System.err and records the exit value
 * of the process once both streams are fully read.
 *
 */

public class ProcessReader
{
	/**
	 * Create a new ProcessReader.
	 *
	 * @param process the process being monitored
	 * @param name the name of the process displayed in messages
	 */
	public ProcessReader(Process process, String name)
	{
		m_name = name;
		m_process = process;
		try {
			ProcessReaderThread t1, t2;
			t1 = new ProcessReaderThread(this,
				                          m_process.getInputStream(),
				                          System.out,
				                          m_name);
			t2 = new ProcessReaderThread(this,
				                          m_process.getErrorStream(),
				                          System.err,
				                          m_name);
			// Both streams are drained on separate threads so the process cannot block on a full
			// output or error pipe.
			t1.start();
			t2.start();
		} catch (Exception ex) {
			System.out.println(
				"An error occurred while trying to access the process " +
				m_name + ".");
			System.out.println(ex);
		}
	}


	/**
	 * Called when each stream for the process has completed.
	 *
	 * @param in the InputStream that is completed
	 */
	public synchronized void doneWithStream(InputStream in)
	{
		try {
			in.close();
		} catch (IOException ex) {}
		m_done++;
		// The exit value is read only after both readers finish; before that exitValue() returns
		// 0.
		if (m_done == 2) {
			// The streams are fully read; the process may not have ended yet
			try {
				m_exitValue = m_process.waitFor();
			} catch (InterruptedException ex) {}
			// A non-zero exit is reported on standard output, not standard error.
			if (m_exitValue != 0) {
				System.out.println(
					"Process " + m_name + " exited with value " +
					m_exitValue + ".");
			}
		}
	}


	/**
	 * Returns true if both streams of the process have been read.
	 *
	 * @return true if both streams of the process have been read
	 */
	public synchronized boolean done()
	{
		return m_done == 2;
	}


	/**
	 * Returns the exit value of the process.
	 *
	 * @return the exit value of the process
	 */
	public synchronized int exitValue()
	{
		return m_exitValue;
	}

	

	private Process m_process;
	private String m_name;
	private int m_done;
	private int m_exitValue;
}
