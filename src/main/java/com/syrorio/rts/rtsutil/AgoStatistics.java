/*
 * Keeps one long counter per descriptor entry, with every value access synchronized on the
 * instance so concurrent increments are not lost. resetAll replaces the counters with a fresh
 * zeroed array sized by the descriptor. getArrayofValues and clone copy the array, so a copy's
 * counters never move with the original's.
 */
package com.syrorio.rts.rtsutil;

import com.syrorio.rt.util.AgiStatistics;

/**
 * A named set of counters; the descriptor names the counters, in index order.
 */
public class AgoStatistics implements AgiStatistics
{
	private String m_name;
	private String m_description;
	private final String[] m_descriptor;
	private long[] m_values;

	public AgoStatistics(String name, String description, String[] descriptor)
	{
		m_descriptor = descriptor;
		// m_descriptor must be set first because resetAll sizes the counter array from its length.
		resetAll(name, description);
	}

	public synchronized void inc(int index)
	{
		// An index outside 0 to descriptor length minus one throws ArrayIndexOutOfBoundsException.
		m_values[index]++;
	}

	public synchronized void set(int index, long value)
	{
		m_values[index] = value;
	}

	public synchronized long getValue(int index)
	{
		return m_values[index];
	}

	public synchronized long[] getArrayofValues()
	{
		return (long[]) m_values.clone();
	}

	public synchronized void resetAll(String name, String description)
	{
		m_name = name;
		m_description = description;
		m_values = new long[m_descriptor.length];
	}

	public String getName()
	{
		return m_name;
	}

	public String getDescription()
	{
		return m_description;
	}

	public synchronized Object clone()
	{
		try {
			AgoStatistics copy = (AgoStatistics) super.clone();
			// super.clone shares the array, so without this copy both objects would update the
			// same counters.
			copy.m_values = (long[]) m_values.clone();
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new InternalError(e.toString());
		}
	}
}
