package com.syrorio.rt.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorting of lists and arrays, ascending or descending.
 */
public final class Qsort
{
	private Qsort()
	{
	}

	/** Sorts a list of Comparable elements by their natural order. */
	public static void sort(List list, boolean descending)
	{
		// A null comparator means natural order, so the elements must be mutually Comparable or a
		// ClassCastException follows.
		list.sort(descending ? Collections.reverseOrder() : null);
	}

	/** Sorts an array with the given comparator. */
	public static void sort(Object[] array, boolean descending, Comparator comparator)
	{
		// Arrays.sort is stable, so equal elements keep their order in both directions.
		Arrays.sort(array, descending ? Collections.reverseOrder(comparator) : comparator);
	}
}
