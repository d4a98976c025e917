/*
 * Measures elapsed time with the native performance counter, keeping all state in shared static
 * fields. reset must run first. interval prints the time since the last mark and starts a new one,
 * and total prints the running sum and then resets.
 */
package com.syrorio.rt.com;

import java.text.FieldPosition;
import java.text.NumberFormat;

/**
 * Simple timer that prints elapsed intervals and totals in milliseconds.
 *
 */
public class AgoPerformanceTimer
{
	private static long m_start = -1;
	private static double m_frequency = Double.NaN;
	private static double m_total;
	private static StringBuffer m_messagebuf = new StringBuffer();
	private static NumberFormat m_format = NumberFormat.getInstance();

	public static void reset()
	{
		// The frequency is read only once, and dividing it by 1000 gives counter ticks per
		// millisecond.
		if ( Double.isNaN(m_frequency) )
			m_frequency = AgCOM.queryPerformanceFrequency() / 1000;

		m_start = AgCOM.queryPerformanceCounter();
		m_total = 0;
	}

	public static void interval(String message)
	{
		printInterval(message, false);
		m_start = AgCOM.queryPerformanceCounter();
	}

	public static void total(String message)
	{
		printInterval(message, true);
		reset();
	}

	private static void printInterval(String message, boolean total)
	{
		// The counter is read before the check and the formatting, so their cost stays out of the
		// measured time.
		long ctr = AgCOM.queryPerformanceCounter();
		if ( m_start == -1 )
		{
			System.out.println("AgoPerformanceTimer: must reset timer before getting interval or total");
			return;
		}

		m_messagebuf.setLength(0);
		if ( total == false )
			m_messagebuf.append("   ");
		m_messagebuf.append(message);
		m_messagebuf.append(' ');
		// For example, 10000 ticks per ms and 25000 elapsed ticks give 2.5 ms; a later total after
		// 1.5 ms more prints 4.
		double interval = (ctr - m_start) / m_frequency;
		m_total += interval;
		if ( total )
			interval = m_total;
		m_format.format(interval, m_messagebuf, new FieldPosition(0));
		m_messagebuf.append(" ms");

		System.out.println(m_messagebuf.toString());
	}
}
