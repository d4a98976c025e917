package com.syrorio.rt.event;

import java.util.EventListener;
import java.util.EventObject;

/**
 * Listener of a timer control, called each time its interval expires.
 */
public interface AgiTimerListener extends EventListener
{
	/**
	 * Takes a plain EventObject, not an AgoEvent, so there is no id and nothing to consume.
	 */
	public void timeIntervalExpired(EventObject event);
}
