package com.syrorio.rt.util;

/**
 * Handler of a timer of an AgTimerManager, called on the manager's thread when the timer expires.
 */
public interface AgiTimerHandler
{
	/**
	 * @param data the data the timer was registered with
	 * @param time the time the timer was due, in milliseconds since the epoch
	 */
	public void handleTimerEvent(Object data, long time);
}
