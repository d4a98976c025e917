/*
 * Gives an enumeration with no elements: hasMoreElements always answers false and nextElement
 * always throws.
 */
package com.syrorio.rt.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An enumeration with no elements.
 */
public class AgoEmptyEnumeration implements Enumeration
{
	public boolean hasMoreElements()
	{
		return false;
	}

	public Object nextElement()
	{
		// The Enumeration contract asks for this exception when nextElement is called with no
		// element left.
		throw new NoSuchElementException();
	}
}
