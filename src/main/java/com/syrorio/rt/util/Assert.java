package com.syrorio.rt.util;

/**
 * Debug checks. A failed check is reported on the console with the place it failed; the
 * program goes on.
 */
public class Assert
{
	/** Reports that a point that should not be reached was reached. */
	public static void condition(String msg)
	{
		// A new Throwable makes the printed stack show where the check failed; nothing is thrown.
		AGC.printStackTrace(new Throwable("Assertion failed: " + msg));
	}

	public static void isTrue(boolean b, String msg)
	{
		if (!b)
			condition(msg);
	}

	public static void isFalse(boolean b, String msg)
	{
		if (b)
			condition(msg);
	}

	public static void isNull(Object o, String msg)
	{
		if (o != null)
			condition(msg);
	}

	public static void isNonNull(Object o, String msg)
	{
		if (o == null)
			condition(msg);
	}

	/** Reports an exception that should not have happened. */
	public static void exception(Throwable ex, String msg)
	{
		// The message is printed separately, because ex keeps its own message and stack.
		System.err.println("Assertion failed: " + msg);
		AGC.printStackTrace(ex);
	}
}
