package com.syrorio.rt.event;

import java.util.EventListener;

/**
 * Listener for the push, popup trigger and double click events of a button control.
 */
public interface AgiButtonListener extends EventListener
{
	/**
	 * Events arrive as AgoEvents, which a listener may consume to mark handled.
	 */
	public void buttonPushed(AgoEvent event);

	public void buttonPopupTrigger(AgoEvent event);

	public void buttonDoubleClick(AgoEvent event);
}
