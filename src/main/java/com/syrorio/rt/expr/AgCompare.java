/*
 * Compares two strings by the default locale's collation order, returning 0 when either is null.
 */
package com.syrorio.rt.expr;

import java.text.Collator;

public class AgCompare {


	private AgCompare() {}


	public static int evaluate(String a, String b) {

		if (a == null || b == null)
			return 0;

		return Collator.getInstance().compare(a, b);
	}

}
