package com.syrorio.rt.event;

/**
 * A control that checks a value for one of its properties before taking it.
 */
public interface AgiValidationControl
{
	/**
	 * @param propertyName the property, or null for all
	 * @return the message for the user, or null when the value is valid
	 */
	public String validateValue(String propertyName, Object value);
}
