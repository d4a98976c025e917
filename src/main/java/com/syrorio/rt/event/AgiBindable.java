package com.syrorio.rt.event;

/**
 * A control whose edited value can be validated and then taken over as its value.
 */
public interface AgiBindable extends AgiValidationControl
{
	/** Takes the text being edited as the control's value, firing its change. */
	public void acceptValues();
}
