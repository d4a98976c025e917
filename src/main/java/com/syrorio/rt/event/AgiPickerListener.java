package com.syrorio.rt.event;

import java.util.EventListener;

/**
 * Listener for the selection events of a picker control (colour picker, image popup).
 */
public interface AgiPickerListener extends EventListener
{
	/**
	 * Selection changes and acceptance come as separate events.
	 */
	public void pickerSelectionChanged(AgoEvent event);

	public void pickerSelectionAccepted(AgoEvent event);
}
