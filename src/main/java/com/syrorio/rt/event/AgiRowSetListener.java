package com.syrorio.rt.event;

import java.util.EventListener;

/**
 * Told when a row set changes: 1 its rows were replaced (query, refresh, clear), 2 a row was
 * inserted, 3 a row was deleted, 4 its changes were saved, 5 saving or refreshing failed
 * (argument: the exception). The event's source is the row set's owner.
 */
public interface AgiRowSetListener extends EventListener
{
	/**
	 * Switch on getID; id 5 carries the exception as its argument.
	 */
	public void rowSetChanged(AgoEvent event);
}
