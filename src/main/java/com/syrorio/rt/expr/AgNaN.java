package com.syrorio.rt.expr;

/****************************************
*
* NaN and infinite values evaluate to null
*
**************************/

public class AgNaN {

	private AgNaN() {}

	public static Double evaluate(Double d) {

		// d must be non-null; NaN and infinities turn into null so they propagate as missing
		// values.
		if (d.isNaN() || d.isInfinite())
			return null;
		else
			return d;

	}

}
