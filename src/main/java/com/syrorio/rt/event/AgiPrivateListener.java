package com.syrorio.rt.event;

import java.util.EventListener;

/**
 * Listener for the private (component specific, numbered) events of a producer.
 */
public interface AgiPrivateListener extends EventListener
{
	/** The event's id says what happened, its argument carries the data; consume it to mark it handled. */
	public void privateEvent(AgoEvent event);
}
