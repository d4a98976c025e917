package com.syrorio.rt.util;

/**
 * A component that may handle a menu (At) command before it is passed on to its parent.
 */
public interface AgiCommandFilter
{
	/** Returns true when the command was handled. */
	public boolean filterAtCommand(int aid, Object arg);
}
