package com.syrorio.rt.util;

import java.util.Vector;

/**
 * Helpers for vectors.
 */
public class VectorMisc
{
	/** True when both are null, or hold equal elements in the same order. */
	public static boolean equals(Vector a, Vector b)
	{
		// Two nulls are equal; null and a non-null vector are not.
		if (a == null || b == null)
			return a == b;
		if (a.size() != b.size())
			return false;
		for (int i = 0; i < a.size(); i++)
		{
			if (!Misc.equals(a.elementAt(i), b.elementAt(i)))
				return false;
		}
		return true;
	}
}
