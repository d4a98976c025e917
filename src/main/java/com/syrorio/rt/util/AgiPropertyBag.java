package com.syrorio.rt.util;

/**
 * An object whose properties can be read and set by name, e.g. by the property inspector.
 */
public interface AgiPropertyBag
{
	public Object getProperty(String name);

	/** False when the bag refuses the value. */
	public boolean setProperty(String name, Object value);
}
