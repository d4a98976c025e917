package com.syrorio.rt.util;

/**
 * A named set of counters, each addressed by its index.
 */
public interface AgiStatistics extends Cloneable
{
	/** Adds one to counter index. */
	void inc(int index);

	void set(int index, long value);

	long getValue(int index);

	/** All counters, in index order. */
	long[] getArrayofValues();

	/** Sets every counter to zero and gives the set a new name and description. */
	void resetAll(String name, String description);

	String getName();

	String getDescription();

	Object clone();
}
