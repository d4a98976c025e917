package com.syrorio.rt.event;

import java.util.EventListener;

/**
 * Listener for the HTML editor's anchor and insert button events. Consuming an event
 * replaces the editor's own handling.
 */
public interface AgiRTEditorListener extends EventListener
{
	/**
	 * Detected and selected are separate events; consuming either replaces the editor's own
	 * handling.
	 */
	public void htmlAnchorDetected(AgoEvent event);

	public void htmlAnchorSelected(AgoEvent event);

	public void editorImageButtonClicked(AgoEvent event);

	public void editorLinkButtonClicked(AgoEvent event);

	public void editorObjectButtonClicked(AgoEvent event);
}
