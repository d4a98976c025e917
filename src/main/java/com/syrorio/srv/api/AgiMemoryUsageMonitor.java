package com.syrorio.srv.api;

/**
 * Marks the server's memory usage monitor.
 */
public interface AgiMemoryUsageMonitor
{
}
