package com.syrorio.rt.event;

/**
 * An HTML editor control firing AgiRTEditorListener events.
 */
public interface AgiRTEditorEventProducer
{
	/**
	 * Listeners may consume button events to take over from the editor's own handling.
	 */
	public void addAgiRTEditorListener(AgiRTEditorListener listener);

	public void removeAgiRTEditorListener(AgiRTEditorListener listener);

	/** The name of the dialog to open for the given button event id, or null. */
	public String getDialogName(int event);
}
