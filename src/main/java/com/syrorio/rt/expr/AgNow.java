/*
 * Returns a Timestamp taken from the current system time in milliseconds.
 */
package com.syrorio.rt.expr;

import java.sql.Timestamp;

public class AgNow {

	private AgNow() {}


	public static Timestamp evaluate() {

		return new Timestamp(System.currentTimeMillis());

	}

}
