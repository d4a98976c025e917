package com.syrorio.rt.util;

import java.io.PrintStream;
import java.lang.reflect.Array;
import java.util.List;
import java.util.Vector;

/**
 * Small helpers for values, arrays and lists.
 */
public class Misc
{
	/**
	 * Shared boxed values; Integer.valueOf caches these small numbers anyway.
	 */
	public static final Integer MINUS_ONE = Integer.valueOf(-1);
	public static final Integer ZERO = Integer.valueOf(0);
	public static final Integer ONE = Integer.valueOf(1);
	public static final Integer TWO = Integer.valueOf(2);
	public static final Integer THREE = Integer.valueOf(3);

	/** Null-safe equals: two nulls are equal. */
	public static boolean equals(Object a, Object b)
	{
		// a's equals decides, so the result may differ with the arguments swapped for an uneven
		// equals.
		return (a == null) ? b == null : a.equals(b);
	}

	public static Integer getInteger(int i)
	{
		return Integer.valueOf(i);
	}

	public static Boolean getBoolean(boolean b)
	{
		return Boolean.valueOf(b);
	}

	/** True for a null or empty string. */
	public static boolean emptyString(String s)
	{
		return s == null || s.length() == 0;
	}

	/** True for a null or empty array. */
	public static boolean isEmpty(Object[] array)
	{
		return array == null || array.length == 0;
	}

	/** True when the array holds an element equal to o. */
	public static boolean contains(Object[] array, Object o)
	{
		// A null array holds nothing; a null o matches a null element.
		for (int i = 0; array != null && i < array.length; i++)
		{
			if (equals(array[i], o))
				return true;
		}
		return false;
	}

	/** The elements of the list in an array of the given element class. */
	public static Object[] listToArray(List list, Class elementClass)
	{
		// elementClass must be a reference type: for a primitive the cast to Object[] fails, and
		// an element not of that class throws ArrayStoreException.
		return list.toArray((Object[]) Array.newInstance(elementClass, list.size()));
	}

	/** The elements of the vector in an array of the given element class. */
	public static Object[] vectorToArray(Vector vec, Class elementClass)
	{
		return listToArray(vec, elementClass);
	}

	/** Appends the array's elements (if any) to the vector. */
	public static void addArrayElementsToVector(Vector vec, Object[] array)
	{
		for (int i = 0; array != null && i < array.length; i++)
			vec.addElement(array[i]);
	}

	/** Prints a title and then each element on its own line, indented by indent levels. */
	public static void printArray(String title, Object[] array, int indent)
	{
		PrintStream ps = System.out;
		ps.println(getIndent(indent) + title);
		for (int i = 0; array != null && i < array.length; i++)
			ps.println(getIndent(indent + 1) + array[i]);
	}

	/** Two spaces for each indent level. */
	public static String getIndent(int level)
	{
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < level; i++)
			sb.append("  ");
		return sb.toString();
	}

	/**
	 * The class of a name, through the loader when given; primitive type names ("int") and
	 * array names ("java.lang.String[]") are understood too.
	 */
	public static Class classForName(String name, ClassLoader loader) throws ClassNotFoundException
	{
		// "int[][]" recurses twice, to "int[]" and then "int"; the class comes from a zero-length
		// instance.
		if (name.endsWith("[]"))
			return Array.newInstance(classForName(name.substring(0, name.length() - 2), loader), 0).getClass();
		// Matched against Class.getName, so "int", "boolean" and also "void" resolve.
		Class[] prims = { Boolean.TYPE, Byte.TYPE, Character.TYPE, Short.TYPE, Integer.TYPE, Long.TYPE,
			Float.TYPE, Double.TYPE, Void.TYPE };
		for (int i = 0; i < prims.length; i++)
		{
			if (prims[i].getName().equals(name))
				return prims[i];
		}
		// With a loader the class is initialized on loading.
		return (loader == null) ? Class.forName(name) : Class.forName(name, true, loader);
	}

	/** The decimal number in s, or dflt when s is not one. */
	public static int stringToInt(String s, int dflt)
	{
		try
		{
			// " 42 " gives 42; null, "abc" and a number beyond the int range such as "3000000000"
			// give dflt.
			return Integer.parseInt(s.trim());
		}
		catch (Exception ex)
		{
			return dflt;
		}
	}

	/** The bytes as lowercase hex digits, two for each byte. */
	public static String getHexString(byte[] buf)
	{
		StringBuilder sb = new StringBuilder(buf.length * 2);
		for (int i = 0; i < buf.length; i++)
			sb.append(Character.forDigit((buf[i] >> 4) & 0xf, 16)).append(Character.forDigit(buf[i] & 0xf, 16));
		return sb.toString();
	}
}
