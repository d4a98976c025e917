package com.syrorio.rt.form;

/**
 *  Interface implemented by popup manager objects (like RT's
 *  AgoControlBridge) that manage an underlying RT Browser control and
 *  contain a popup that is displayed below the main control.
 *  <p>
 *  The AgiPopupMgr interface provides a way for popup window impls to
 *  notify the manager when selection/cancellation has occurred.
 */
public interface AgiPopupMgr {
	
	/**
	 *	Indicates that we are starting a new sub dialog that
	 * we own.
	 */
	void beginSubDialog();
	
	/**
	 *	Indicates that we are ending the current sub dialog
	 *  that we own.
	 */
	void endSubDialog();
	 
	/**
	 *	Indicates that the popup window
	 *	has to recalculate its scrolling capabilities.
	 *  @param horizontal horizontal scroll state.
	 *  @param vertical vertical scroll state.
	 */
	void setScrolling(boolean horizontal, boolean vertical);
	 
    /**
 	 *  Called back when the user presses the escape key (or hides
 	 *  the popup in any other way than by actually selecting a value).
 	 *  The manager class is responsible for instructing the popup
	 *  window to remove itself.
 	 */
 	void popupCancelled();

    /**
 	 *  Called back when user makes a selection in the popup.
	 *  @param obj  The object that is now selected; could be a DataCursor.
 	 */
 	void popupAccepted(Object obj);
}
