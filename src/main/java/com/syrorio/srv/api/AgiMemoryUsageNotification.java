package com.syrorio.srv.api;

/**
 * Told when the memory usage level of the server changes.
 */
public interface AgiMemoryUsageNotification
{
	/**
	 * Both levels are given, so a listener can tell rising from falling usage.
	 */
	public void notifyUsageChange(int oldLevel, int newLevel);
}
