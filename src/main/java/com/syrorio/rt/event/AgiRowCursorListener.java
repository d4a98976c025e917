package com.syrorio.rt.event;

import java.util.EventListener;

/**
 * Told when a row cursor moves to another row (event id 1) or its row's values change (id 2).
 * The event's source is the cursor's owner.
 */
public interface AgiRowCursorListener extends EventListener
{
	/**
	 * Check the event's ID: 1 is a move, 2 is changed values of the same row.
	 */
	public void rowCursorChanged(AgoEvent event);
}
