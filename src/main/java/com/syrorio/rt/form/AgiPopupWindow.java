package com.syrorio.rt.form;

/**
 *  Interface implemented by popup window objects that are used by a
 *  manager component for display below the main control.
 *  <p>
 *  The AgiPopupWindow interface provides a way for popup managers
 *  class to ask for the popup window to be shown, optionally in a
 *  particular direction, and for the popup window to notify the
 *  manager object when selection/cancellation has occurred.
 */
public interface AgiPopupWindow {
	
    /**
     *  Constant for the popup direction value: let the popup window
     *  calculate the direction; this is the default value.
     */
    public static final int POPUP_DIRECTION_DEFAULT = 0;
    
    /**
     *  Constant for the popup direction value: force the popup window
     *  to appear above the control.
     */
    public static final int POPUP_DIRECTION_UP    = 1;
    
    /**
     *  Constant for the popup direction value: force the popup window
     *  to appear below the control.
     */
    public static final int POPUP_DIRECTION_DOWN  = 2;
    
    /**
     *  Constant for the popup direction value: force the popup window
     *  to appear to the left of the control.
     */
    public static final int POPUP_DIRECTION_LEFT  = 3;
    
    /**
     *  Constant for the popup direction value: force the popup window
     *  to appear to the right of the control.
     */
    public static final int POPUP_DIRECTION_RIGHT = 4;
	 
    /**
 	 *  Callable by an implementor of AgiPopupMgr to
     *  make the popup control visible and free-floating.
     *
 	 *  @param popupDir  Specifies the desired direction, above, below,
     *                   left/right relative to the control, or let the
     *                   popup decide; it is the caller's responsibility
     *                   that the passed direction is one of the
     *                   AgiPopupWindow.POPUP_DIRECTION_... constants.
 	 */
 	void engage(int popupDir);

    /**
 	 *  Called back when the user presses the escape key (or hides
 	 *  the popup in any other way than by actually selecting a value).
 	 *  The manager class is responsible for instructing the popup window
 	 *  to remove itself.
 	 */
 	void popupCancelled();

    /**
 	 *  Called back when user makes a selection in the popup.
	 *  @param obj  The object that is now selected; could be a DataCursor.
 	 */
 	void popupAccepted(Object obj);
 }
