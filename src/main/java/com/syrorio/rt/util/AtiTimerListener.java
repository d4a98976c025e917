package com.syrorio.rt.util;

/**
 * Listener of an AtTimer, called on the event dispatch thread each time the timer expires.
 */
public interface AtiTimerListener
{
	/**
	 * timer is the one that expired, which also carries its user object.
	 */
	public void timeExpired(AtTimer timer);
}
