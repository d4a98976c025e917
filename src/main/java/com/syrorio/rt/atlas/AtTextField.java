package com.syrorio.rt.atlas;

import com.syrorio.rt.util.AgiTabstop;

import java.awt.AWTEvent;
import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * AtTextField is Atlas's version of the AWT TextField.
 *
 */
public class AtTextField extends TextField implements AtiControl, AgiTabstop
    {
    /**
     * This field will not change the case of text input by the user.
     */
    public static final int ENFORCE_CASE_NONE  = 0;
    /**
     * This field will change all text input by the user to upper case.
     */
    public static final int ENFORCE_CASE_UPPER = 1;
    /**
     * This field will change all text input by the user to lower case.
     */
    public static final int ENFORCE_CASE_LOWER = 2;

    /**
     * The default constructor.  Constructs an empty single-line TextField.
     */
    public AtTextField()
        {
        // Delegating with 0 columns lets the AWT peer choose the width; all setup lives in the
        // one-argument constructor.
        this(0);
        }


    /**
     * Constructs an empty TextField with the specified number of columns.
     *
     * @param columns The number of columns to display.
     */
    public AtTextField(int columns)
        {
        super(columns);
        // Focus, key and mouse events must be enabled here, or processEvent below never sees them
        // when no listener is registered, and the helper's preprocessing would be skipped.
        enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        // The helper must exist before any event arrives, because processEvent dereferences
        // m_helper with no null check.
        m_helper = new AtHelper(this, false);
        }


    /**
     * Adds support for enforcing the case of the text to be entered.  Use the
     * ENFORCE_CASE_* constants.
     *
     * @param enforcecase Which case to enforce.
     */
    public final void setEnforceCase(int enforcecase)
        {
        // The value is not range-checked; anything other than UPPER or LOWER behaves like
        // ENFORCE_CASE_NONE in preprocessKeyEvent.
        m_enforcecase = enforcecase;
        }


    /**
     * How the Control is going to handle enforcing the character case.
     *
     * @return The enforced case.
     */
    public final int getEnforceCase()
        {
        return m_enforcecase;
        }


    /**
     * If the TextField has a tab order then this method should be used to 
     * bring the focus into the TextField.  
     * <em>If you override this method then you should call the 
     * super.grabTabstopFocus() after you do your work.</em>
     */
    public void grabTabstopFocus()
        {
        // Focus is requested before selecting so the whole text is selected when the field is
        // entered by tabbing; requestFocus may pass focus on instead when requests are disabled.
        requestFocus();
        selectAll();
        }


    /**
     * Override the AWT event dispatching so that we can use pre-processing
     * events.
     *
     * @param awtevent The event being dispatched.
     */
    public final void processEvent(AWTEvent awtevent)
        {
        // A true result from the helper consumes the event completely, so neither the selection
        // collapse nor the listeners run for it.
        if (m_helper.preprocessEvent(awtevent))
            return;

        // collapse the selection when focus is lost
        if (awtevent.getID() == FocusEvent.FOCUS_LOST)
            {
            // Moving the start to the end leaves an empty selection at the caret, so a stale
            // highlight is not kept while another control has focus.
            int pos = getSelectionEnd();

            setSelectionStart(pos);
            }

        super.processEvent(awtevent);
        }


    /**
     * The <code>KeyboardFocusManager</code> calls the focused component's
     * <code>preprocessKeyEvent</code> method before returning the event to
     * the normal <code>dispatchKeyEvent</code> method.
     *
     * @param keyevent The <code>KeyEvent</code> to pre-process.
     *
     * @return <CODE>true</CODE> if the event was handled, <CODE>false</CODE> otherwise.
     */
    public boolean preprocessKeyEvent(KeyEvent keyevent)
        {
        keyevent.getID();
        keyevent.getKeyCode();

        // Case conversion rewrites the event's key char in place, before AtHelper and the normal
        // dispatch see it, so the field stores the converted character.
        if (m_enforcecase != ENFORCE_CASE_NONE)
            {
            char c = keyevent.getKeyChar();

            // Key events such as KEY_PRESSED for arrows carry CHAR_UNDEFINED and are left
            // untouched.
            if (c != KeyEvent.CHAR_UNDEFINED)
                {
                if (m_enforcecase == ENFORCE_CASE_UPPER && Character.isLowerCase(c))
                    {
                    keyevent.setKeyChar(Character.toUpperCase(c));
                    }
                else if (m_enforcecase == ENFORCE_CASE_LOWER && Character.isUpperCase(c))
                    {
                    keyevent.setKeyChar(Character.toLowerCase(c));
                    }
                }
            }

        // support for Atlas Key descriptions and actions defined for the Window container
        // which has key events routed directly to it.
        return AtHelper.preprocessKey(this, keyevent);
        }


    /* (non-Javadoc)
     * @see com.syrorio.rt.atlas.AtiControl#isFocusTraversable()
     */
    public boolean isFocusTraversable()        { return true; }



    /**
     * Atlas Extension: Get the tooltip text for this control.
     *
     */
    public String getToolTipText()
        {
        return m_tooltiptext;
        }


    /**
     * Atlas Extension: Get the tooltip text for this control.
     *
     */
    public String getToolTipText(MouseEvent mouseevent)
        {
        return getToolTipText();
        }


    /**
     * Atlas Extension: Set the tooltip text for this control.
     *
     */
    public void setToolTipText(String s)
        {
        m_tooltiptext = s;
        // A null text both clears the tip and unregisters the control, so no empty tooltip is
        // shown on hover.
        if (s == null)
            {
            ToolTipster.unregisterComponent(this);
            }
        else
            {
            ToolTipster.registerComponent(this);
            }
        }


    /**
     * The doAtCommand method is used to handle Atlas-defined commands.
     *
     * @param cmd The command message.
     * @param data The data associated with the command.
     */
    public void doAtCommand(int cmd, Object data)
        {
        AtHelper.defAtCommandHandler(this, cmd, data);
        }


    /**
     * The enableAtCommands method is used to manage standard menus and toolbar
     * button - controlling then.
     */
    public void enableAtCommands(AtCommandStateMgr statemgr)
        {
        }


    //
    // Atlas extension that allows a control to not receive the focus click locally
    // only runtime controlled so can't just be a property.
    //
    static private boolean REQUEST_FOCUS_ENABLED = true;

    /**
     * Should the request focus method actually do something?
     * 
     * @param b true - call request focus else not.
     */
    public void setRequestFocusEnabled(boolean b)
        {
        // REQUEST_FOCUS_ENABLED is static, so this switches focus requests on or off for every
        // AtTextField at once, not only this instance.
        REQUEST_FOCUS_ENABLED = b;
        }


    /**
     * Will this control request focus when asked? 
     */
    public boolean isRequestFocusEnabled()
        {
        return REQUEST_FOCUS_ENABLED;
        }


    /**
     * Request focus on this component if the REQUEST_FOCUS_ENABLED 
     * property is enabled.
     *
     * @see #isRequestFocusEnabled
     * @see #setRequestFocusEnabled
     */
    public void requestFocus()
        {
        // When requests are disabled, focus moves on to the next component rather than staying
        // where it was.
        if (isRequestFocusEnabled())
            super.requestFocus();
        else
            transferFocus();
        }


    /**
     * Permanently grab focus for this component.
     * The AtWindow class overrides this to do nothing.
     * <P>
     */
    public void grabFocus()
        {
        // Bypasses the REQUEST_FOCUS_ENABLED check so this control always asks for focus.
        super.requestFocus();
        }


    /**
     * Atlas Extension: Deliver a mouse event to the component.
     *
     * @param e The mouse event.
     */
    public void deliverMouseEvent(MouseEvent e)
        {
        processMouseEvent(e);
        }


    /**
     * Atlas Extension: Deliver a mouse movement event to the component.
     *
     * @param e The mouse movement event.
     */
    public void deliverMouseMoveEvent(MouseEvent e)
        {
        processMouseMotionEvent(e);
        }


    /**
     * Get the instance helper object, <b>null</b> if none.<br>
     *
     * @return This control's helper instance.
     */
    final public AtHelper getHelper()
        {
        return m_helper;
        }


    private int m_enforcecase;
    private String m_tooltiptext;

    /**
     * Atlas extension.  Helper class that can be used to add extended functionality
     * to the control.
     */
    private AtHelper            m_helper;
    }
