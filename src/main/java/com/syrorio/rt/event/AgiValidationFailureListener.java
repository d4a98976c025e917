package com.syrorio.rt.event;

import java.util.EventListener;

/**
 * Told when a value given to a control failed its validation.
 */
public interface AgiValidationFailureListener extends EventListener
{
	/**
	 * @param event the rejected change
	 * @param message the message telling why, or null
	 */
	public void validationFailed(AgoPropertyChangeEvent event, String message);
}
