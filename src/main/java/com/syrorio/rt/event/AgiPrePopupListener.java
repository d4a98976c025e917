package com.syrorio.rt.event;

import java.util.EventListener;

/**
 * Told before a combo box opens its popup; consuming the event keeps the popup closed.
 */
public interface AgiPrePopupListener extends EventListener
{
	/**
	 * Runs before the popup opens; a consumed event leaves it closed.
	 */
	public void prePopup(AgoEvent event);
}
