package com.syrorio.rt.util;

/**
 * Measures the time since it was made; toString gives its name and the elapsed milliseconds.
 */
public class AgoStopwatch
{
	private final String m_name;
	/**
	 * Taken when the object is made and never reset, so each new measurement needs a new
	 * stopwatch.
	 */
	private final long m_start = System.currentTimeMillis();

	public AgoStopwatch(String name)
	{
		m_name = name;
	}

	public long getElapsed()
	{
		return System.currentTimeMillis() - m_start;
	}

	/** Prints the name and the elapsed time. */
	public void finish()
	{
		System.out.println(this);
	}

	public String toString()
	{
		return m_name + ": " + getElapsed() + " ms";
	}
}
