package com.syrorio.rt.atlas;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * This interface is used for all UI elements that are going to be "wrapped"
 * for Atlas.
 *
 * Note: For multi-threaded applications, all methods in this interface must
 * be called by the proper thread.
 */
public interface AtiControl
    {
    /**
     * <CODE>preprocessKeyEvent</CODE> is called before normal key processing occurs.
     *
     * @param e Key event to handle
     * @return true if the event is handled and should not be passed along, false otherwise
     */
    public boolean preprocessKeyEvent(KeyEvent e);

    /**
     * Should the request focus method actually do something?
     * 
     * @param b true - call request focus else not.
     */
    public void setRequestFocusEnabled(boolean b);
    
    /**
     * Will this control request focus when asked? 
     *
     */
    public boolean isRequestFocusEnabled();


    /**
     * Request focus for this control.
     */
    public void requestFocus();


    /**
     * Permanently grab focus for this control.
     */
    public void grabFocus();


    //
    // Atlas extensions
    //
    /**
     * Deliver a mouse event to the Control.
     *
     * @param evt Mouse event to deliver
     */
    public void deliverMouseEvent(MouseEvent evt);


    /**
     * Deliver a mouse movement event to the Control.
     *
     * @param e Mouse event to deliver
     */
    public void deliverMouseMoveEvent(MouseEvent e);


    /**
     * Get the instance helper object, <b>null</b> if none.<br>
     *
     * @return This Control's helper instance.
     */
    public AtHelper getHelper();


    /**
     * The doAtCommand method is used to handle Atlas-defined commands.
     *
     * @param cmd The command message.
     * @param data The data associated with the command.
     */
    public void doAtCommand(int cmd, Object data);


    /**
     * The enableAtCommands method is used to manage standard menus and toolbar
     * button - controlling then.
     */
    public void enableAtCommands(AtCommandStateMgr statemgr);

    /**
     * Atlas command ids.
     */
    public static final int CMD_HELP = 100;
    /**
     * The edit commands use 110 to 115; ids up to 120 are reserved for Atlas, so application
     * commands should start above CMD_ATLAS_LAST.
     */
    public static final int CMD_EDIT_UNDO = 110;
    public static final int CMD_EDIT_REDO = 111;
    public static final int CMD_EDIT_CUT = 112;
    public static final int CMD_EDIT_COPY = 113;
    public static final int CMD_EDIT_PASTE = 114;
    public static final int CMD_EDIT_DELETE = 115;
    public static final int CMD_ATLAS_LAST = 120;
    }
