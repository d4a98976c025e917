package com.syrorio.rt.util;

/**
 * The operation is not supported by this object.
 */
public class AgoUnsupportedOperationException extends UnsupportedOperationException
{
	/**
	 * Carries no message; it is unchecked like UnsupportedOperationException, so callers need not
	 * declare it.
	 */
	public AgoUnsupportedOperationException()
	{
	}
}
