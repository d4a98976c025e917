package com.syrorio.rt.event;

import com.syrorio.rt.util.AgoValidationException;

import java.util.EventListener;

/**
 * Listener taking part in the validation of a control's value: it may test the value,
 * react to a failed validation and hear of the accepted change.
 */
public interface AgiPropertyValidationListener extends EventListener
{
	/** Throws to reject the new value. */
	public void validationTest(AgoPropertyChangeEvent event) throws AgoValidationException;

	/** Called when the value failed validation; throwing replaces the failure message. */
	public void validationFailed(AgoPropertyChangeEvent event) throws AgoValidationException;

	/**
	 * Called only after the value passed both the control's check and validationTest.
	 */
	public void valueChanged(AgoPropertyChangeEvent event);
}
