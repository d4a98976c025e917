package com.syrorio.rt.form;

import com.syrorio.rt.event.AgiPopupListener;

import java.awt.Component;
import java.awt.event.MouseEvent;

/**
 *  Interface implemented by popup objects.
 */
public interface AgiPopup {
	
	/**
	 * Popup event ids passed to firePopupEvent and delivered to AgiPopupListener.
	 */
	public static final int CANCELLED = 0;
	public static final int SELECTION_CHANGED = 1;
	public static final int SELECTION_ACCEPTED = 2;
    
    // auto-scroll directions
    public static final int SCROLL_LEFT  = 1;
	/**
	 * Directions for handleAutoScroll; they share values with the event ids but form a separate
	 * set.
	 */
	public static final int SCROLL_RIGHT = 2;
	public static final int SCROLL_UP    = 3;
	public static final int SCROLL_DOWN  = 4;
	  
    /**
     *  This method is called by an AgiPopupMgr implementation to
     *  engage the popup. Returns a Component that is the actual
     *  dropdown Panel of the popup; typically this is returned to the
     *  AgiPopupMgr's AgiPopupMgr.beginSubDialog() method to enable
     *  AgoControlBridge to manage focus and event handling between the
     *  base control and the popup.
     * 	<p>
     *  Any implementation of this method should be aware of the
     *  fact that it may cause the popup window to actually get created,
     *  and consequently it may cause a new BuSequentialEventQueue to be
     *  created asynchronously at some time in the future.
     *  So, if the AgiPopupMgr impl is using some component for
     *  event handling (like AgoControlBridge does), it should be sure to
     *  create it, but not execute it's getWindow() method. Because the
     *  component may not be created until later, the implementation should
     *  be prepared to defer any processing that it would normally do
     *  using this method to some time slightly later on, and there is
     *  currently no method allowing an impl to change it's AgiPopupMgr
     *  so there is no risk that the implementation would incorrectly
     *  pass user input to the wrong manager.
     *  @param  mgr  Mgr implementation to associate with this popup window.
     *  @return Component   the actual dropdown Panel of the popup.
     */
    public Component engage(AgiPopupMgr mgr) throws Exception;
	
    /**
     *  This method is called by an AgiPopupMgr implementation to
     *  disengage the popup.
     */
    public void disengage();
    
    /**
     *  Returns whether the popup currently has the focus.
     *  @return boolean  true if and only if popup has the focus. 
     */
    public boolean haveFocus();

    /**
     *  Helper method called by AgiPopupMgr implementations to inform
     *  the popup that it should perform auto-scrolling in the
     *  indicated direction.
     *  @param direction One of the SCROLL_ constants.
    */
    public void handleAutoScroll(int direction);
    
    /** This method handles mouse events for the popup window.
     * The AgiPopupMgr implementation passes this method all mouse
     * events that happen in the control, as specified by the details
     * of the particular popup mgr implementation. The popup handles
     * these events, absorbing those it needs to (and directly handling
     * and absorbing others like mouse wheel events) and returning
     * any others.
     * @param  event  The event being passed to the popup.
     * @param  source The source component to pass mgr code.
     * @param  x,y  Location (in the mgr's cordinate system) of the event.
     * @return whether the popup handled the event.
	 */
	public boolean handleMouseEvent(MouseEvent event,Component source,int x,int y);
                 
    /**
     *  Callable by an implementor of AgiPopupMgr when the user has
     *  indicated that the currently selected value should be accepted
     *  (by pressing enter, etc.).
     */
    public void acceptCurrentSelection();
    
    /**
     *  Callable by a user of the popup to dismiss the popup window
     *  without accepting the current value.  Before disengage is called,
     *  the popup in turn calls back to the popupCancelled() event of the
     *  AgiPopupMgr currently engaged on this popup.
    */
    public void dismiss();

    /** This method adds a listener to the popup.
     * Popup events are generated whenever a
     * an accept/cancel/selection change action is performed in the popup.
     * @param  listener  The  <CODE>AgiPopupListener<CODE> that will be notified.
     */
    public void addAgiPopupListener(AgiPopupListener listener);

    /** This method removes a listener from the popup.
     * Popup events are generated whenever a
     * an accept/cancel/selection change action is performed in the popup.
     * @param  listener  The  <CODE>AgiPopupListener<CODE> that will be notified.
     */
    public void removeAgiPopupListener(AgiPopupListener listener);
   
   
    /**
     *  Used by popups to notify the listeners that a popup action
     *  has occurred.
     * @param   evt_type    One of the valid popup event types:
	 *                      AgiPopup.CANCELLED
	 *						AgiPopup.SELECTION_CHANGED
	 *						AgiPopup.SELECTION_ACCEPTED
	 *  @param evt_info		popup-specific info about the popup action.
	 */ 
    void firePopupEvent(int evt_type, Object evt_info);
 
}
