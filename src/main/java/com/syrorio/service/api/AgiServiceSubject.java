package com.syrorio.service.api;

/**
 * A program that can be stopped as a service.
 */
public interface AgiServiceSubject
{
	/** Starts stopping the program; it may finish on another thread. */
	public void shutdown();
}
