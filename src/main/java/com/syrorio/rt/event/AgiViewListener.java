/*
 * Each of the six callbacks receives an AgoEvent, whose id and argument carry the details and
 * which the listener may consume.
 */
package com.syrorio.rt.event;

import java.util.EventListener;

/**
 * Listener for the events of a tree/list view.
 */
public interface AgiViewListener extends EventListener
{
	public void viewSelectionChange(AgoEvent event);

	public void viewDoubleClick(AgoEvent event);

	public void viewRowExpand(AgoEvent event);

	public void viewRowCollapse(AgoEvent event);

	public void viewColumnResize(AgoEvent event);

	public void viewHeaderRowClick(AgoEvent event);
}
