package com.syrorio.rt.event;

import java.util.EventListener;

/**
 * Listener for the events of a popup: selection changed, accepted or the popup cancelled.
 */
public interface AgiPopupListener extends EventListener
{
	public void popupSelectionChanged(AgoEvent event);

	public void popupSelectionAccepted(AgoEvent event);

	/**
	 * Called when the popup closes through cancelling rather than accepting.
	 */
	public void popupCancelled(AgoEvent event);
}
