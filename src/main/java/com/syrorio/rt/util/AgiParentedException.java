package com.syrorio.rt.util;

/**
 * An exception that wraps the exception that caused it (its parent).
 */
public interface AgiParentedException
{
	/** The exception this one was built from, or null. */
	Throwable getExceptionParent();
}
