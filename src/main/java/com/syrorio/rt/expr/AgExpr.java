/*
 * Holds integer codes in three groups: aggregate function kinds, comparison operators, and object
 * type tags that AgIn uses to choose how to compare a value.
 */
package com.syrorio.rt.expr;

/**
* The AgExpr constants.
*/

public final class AgExpr {

	/**
	 * Each aggregate code lies strictly between STARTAGGR and ENDAGGR, so a code c is an aggregate
	 * exactly when STARTAGGR < c < ENDAGGR.
	 */
	public static final int STARTAGGR	= 100;
	public static final int PERCENT		= 110;			// X <> STARTAGGR
	public static final int SUM 		= 120;			// ditto
	public static final int AVG			= 140;			// ditto
	public static final int COUNT		= 150;			// ditto
	public static final int CUMSUM		= 160;			// ditto
	public static final int CUMCOUNT	= 170;			// ditto
	public static final int CUMAVG		= 180;			// ditto
	public static final int CUMPCT		= 190;			// ditto
	public static final int CUMMAX		= 200;			// ditto
	public static final int CUMMIN		= 230;			// ditto
	public static final int MAX			= 260;			// ditto
	public static final int MIN			= 290;			// ditto
	public static final int SMALL		= 320;			// ditto
	public static final int LARGE		= 360;			// ditto
	public static final int ENDAGGR		= 390;

	public static final int LT =450;
	public static final int LE =460;
	public static final int GT =470;
	public static final int GE =480;

	/**
	 * AgIn.matchList uses only the string, double, decimal, long, int, time, datetime and date
	 * tags.
	 */
	public static final int OBJSTRING	= 1;
	public static final int OBJDOUBLE	= 2;
	public static final int OBJFLOAT	= 3;
	public static final int OBJDECIMAL	= 4;
	public static final int OBJLONG		= 5;
	public static final int OBJINT		= 6;
	public static final int OBJBOOL		= 7;
	public static final int OBJTIME		= 8;
	public static final int OBJDATETIME	= 9;
	public static final int OBJDATE		= 10;
	public static final int OBJSHORT	= 11;
	public static final int OBJBYTE		= 12;
	public static final int OBJUNKNOWN	= 13;


}
