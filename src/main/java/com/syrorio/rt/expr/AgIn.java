/*
 * Tests whether a value equals another value or is found in an array of values. The single-value
 * form widens Float to Double on both sides. It then compares by the runtime type of the first
 * argument and casts the second to that same type. The array form uses a binary search instead. It
 * tags the probe's type with an AgExpr OBJ code and then compares each middle element by the rule
 * for that tag. The array must therefore hold that type and be sorted ascending in the same order.
 * A null probe, a null second argument or a null array gives false.
 */
package com.syrorio.rt.expr;

import com.syrorio.rt.util.UUID;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

public class AgIn {

	private AgIn() {}

	public static boolean evaluate(Object myO, Object other) {

		if (myO == null || other == null)
			return false;

		// Both sides are widened to Double so that a Float can match a Double of the same value.
		// For example, 1.5f matches 1.5d. However, 0.1f widens to 0.10000000149011612 and does not
		// match 0.1d.
		if (myO instanceof Float) {

			Double dd = new Double(((Float)myO).floatValue());
			myO = dd;
		}
		if (other instanceof Float) {

			Double dd = new Double(((Float)other).floatValue());
			other = dd;
		}
		// first the doubles
		// optimization, I want only non-string simple ops to skip the string stuff
		if (myO instanceof Double) {

			// Precondition: after widening, other must have the same type as myO, because each
			// branch casts other to myO's type.
			if (((Double)myO).doubleValue() == ((Double)other).doubleValue())
				return true;
			else
				return false;

		} else if (myO instanceof BigDecimal) {

			// compareTo ignores scale, so 1.0 and 1.00 match here even though BigDecimal.equals
			// would report them as different.
			if (((BigDecimal)myO).compareTo( (BigDecimal)other) == 0)
				return true;
			else
				return false;

		} else if (myO instanceof Long) {

			if (((Long)myO).longValue() == ((Long)other).longValue())
				return true;
			else
				return false;

		} else if (myO instanceof Integer) {

			if (((Integer)myO).intValue() == ((Integer)other).intValue())
				return true;
			else
				return false;

		// now the strings
		} else if (myO instanceof String) {

			if (((String)myO).equals((String)other))
				return true;
			else
				return false;

		} else if (myO instanceof UUID) {

			if (((UUID)myO).equals((UUID)other))
				return true;
			else
				return false;

		}
		// Any other type gives false in this single-value form, including Timestamp, Time and
		// Date.
		return false;
	}


	/**
	 * An empty array also gives false, because iLast starts at -1 and the search loop never runs.
	 */
	public static boolean evaluate(Object myO, Object[] others) {

		if (myO == null || others == null)
			return false;

		if (matchList(myO, others))
			return true;
		else
			return false;

	}


	// binary search; others must be sorted and of the same type as myO
	private static boolean matchList(Object myO, Object[] others) {

		// ob holds myO's AgExpr type tag and selects the comparison for every probe; only the
		// typed copy that matches ob is filled in.
		int ob;
		int compare = 0;
		int myOInt = 0;
		long myOLong = 0;
		double myODouble = 0;
		String myOString = "";
		BigDecimal myOBD = null;
		Time myOTime = null;
		Timestamp myOTimestamp = null;
		java.sql.Date myODate = null;
		int iFirst, iMiddle, iLast;

		// Both bounds are inclusive and mark the part of the array still to be searched.
		iFirst = 0;
		iLast = others.length - 1;

		// cast of myO

		if (myO instanceof Double) {
			ob = AgExpr.OBJDOUBLE;
			myODouble = ((Double)myO).doubleValue();
		}
		else if (myO instanceof Long) {
			ob = AgExpr.OBJLONG;
			myOLong = ((Long)myO).longValue();
		}
		else if (myO instanceof BigDecimal) {
			ob = AgExpr.OBJDECIMAL;
			myOBD = (BigDecimal)myO;
		}
		else if (myO instanceof Integer) {
			ob = AgExpr.OBJINT;
			myOInt = ((Integer)myO).intValue();
		}
		else if (myO instanceof String) {
			ob = AgExpr.OBJSTRING;
			myOString = (String)myO;
		}
		else if (myO instanceof Timestamp) {
			ob = AgExpr.OBJDATETIME;
			myOTimestamp = (Timestamp)myO;
		}
		else if (myO instanceof Time) {
			ob = AgExpr.OBJTIME;
			myOTime = (Time)myO;
		}
		else if (myO instanceof Date) {
			ob = AgExpr.OBJDATE;
			myODate = (java.sql.Date)myO;
		}
		else {										// just in case
			// A Float is not widened here, so a Float probe and any other unlisted type give
			// false.
			return false;
		}

		while (iFirst <= iLast) {

			// For example, with 5 elements the first probe is index 2. If myO is smaller, iLast
			// becomes 1 and the next probe is (0+1)/2 = 0.
			iMiddle = (iFirst + iLast)/2;

			switch(ob) {

				case AgExpr.OBJSTRING:							{

																	String s = (String)others[iMiddle];
																	// This uses String.compareTo, which orders by UTF-16
																	// code unit rather than by AgCompare's collation, so
																	// the array must be sorted that way.
																	compare = (myOString.compareTo(s));
																	break;
																}
				case AgExpr.OBJLONG:							{

																	long d = ((Long)others[iMiddle]).longValue();
																	if (myOLong == d)
																		compare = 0;
																	else if (myOLong < d)
																		compare = -1;
																	else
																		compare = 1;
																	break;
																}

				case AgExpr.OBJDECIMAL:							{

																	BigDecimal bd = (BigDecimal)others[iMiddle];
																	compare = myOBD.compareTo(bd);
																	break;
																}

				case AgExpr.OBJDOUBLE:							{

																	double d = ((Double)others[iMiddle]).doubleValue();
																	if (myODouble == d)
																		compare = 0;
																	else if (myODouble < d)
																		compare = -1;
																	else
																		compare = 1;
																	break;
																}


				case AgExpr.OBJINT:								{

																	int d = ((Integer)others[iMiddle]).intValue();
																	if (myOInt == d)
																		compare = 0;
																	else if (myOInt < d)
																		compare = -1;
																	else
																		compare = 1;
																	break;
																}
				case AgExpr.OBJTIME:							{

																	Time d = (Time)others[iMiddle];
																	// Times are ordered with equals and before, which
																	// compare the underlying millisecond values.
																	if (myOTime.equals(d))
																		compare = 0;
																	else if (myOTime.before(d))
																		compare = -1;
																	else
																		compare = 1;
																	break;
																}
				case AgExpr.OBJDATETIME:							{

																	Timestamp d = (Timestamp)others[iMiddle];
																	if (myOTimestamp.equals(d))
																		compare = 0;
																	else if (myOTimestamp.before(d))
																		compare = -1;
																	else
																		compare = 1;
																	break;
																}

				case AgExpr.OBJDATE:							{

																	java.sql.Date d = (java.sql.Date)others[iMiddle];
																	if (myODate.equals(d))
																		compare = 0;
																	else if (myODate.before(d))
																		compare = -1;
																	else
																		compare = 1;
																	break;
																}
			}// end switch stmt

			// Only the sign of compare matters: a negative value keeps the lower half, a positive
			// value keeps the upper half, and zero is a hit.
			if (compare < 0)
				iLast = iMiddle - 1;
			else if (compare > 0)
				iFirst = iMiddle + 1;
			else
				return true;

		}// end binary search

		return false;

	}



}
