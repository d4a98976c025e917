package com.syrorio.rt.atlas;

import java.awt.AWTEvent;
import java.awt.List;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

/**
 * AWT list routed through AtHelper, always focus traversable, with a tooltip shown through
 * ToolTipster.
 */
public class AtList extends List implements AtiControl
{
    public AtList()
    {
        this(0, false);
    }
    public AtList(int rows, boolean multiSelect) 
    {
        super(rows, multiSelect);
        enableEvents(AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK);
        // processEvent reads m_helper; events come only after enableEvents, and the helper is
        // already set before any are delivered.
        m_helper = new AtHelper(this, false);
    }

    // this is called by every control whenever focus is gained or lossed on deactivation (dialogs). 
    // we override to eat the event so that abc's focus mgr doesnt mess w our drawing 
    public final void processEvent ( java.awt.AWTEvent event )
    {
        if ( !m_helper.preprocessEvent( event ) )
        {
            super.processEvent( event );
        }
    }
  
    /**
     * This is called when a key event goes down. We'll use it as a prelim since any key events generated from this class get to 
     * the control prior to other travellers on the focus chain.
     */
    public boolean preprocessKeyEvent( KeyEvent e )
    {
        return AtHelper.preprocessKey( this, e );
    }

    public boolean isFocusTraversable()
    {
        return true;
    }
    
    /** 
     * Specify a tip for this control. 
     */
    private String m_tooltiptext;

    public String getToolTipText()
    {
        return m_tooltiptext;
    }
    
    public String getToolTipText( final MouseEvent event )
    {
        return getToolTipText();
    }
    
    public void setToolTipText(String text)
    {
        m_tooltiptext = text; // cached for other features
        // A null tip also unregisters the list from ToolTipster; any other value, including an
        // empty string, registers it.
        if (text == null)
        {
            ToolTipster.unregisterComponent(this);
        }
        else
        {
            ToolTipster.registerComponent(this);
        }
    }
    
    //=================================================
    // ATICONTROL
    //=================================================
    public void doAtCommand( final int aCommandID, final Object aParameter )
    {
        AtHelper.defAtCommandHandler( this, aCommandID, aParameter );
    }
    
    //-- Enable commands on remote control
    public void enableAtCommands( final AtCommandStateMgr aStateManager )
    {
    }
    
    /**
     * Static, so this flag is shared by every AtList: disabling focus requests on one list
     * disables them on all.
     */
    private static boolean REQUEST_FOCUS_ENABLED = true;
    public void setRequestFocusEnabled(boolean enabled) 
    {
        REQUEST_FOCUS_ENABLED = enabled;
    }
    
    public boolean isRequestFocusEnabled() 
    {
        return REQUEST_FOCUS_ENABLED;
    }
    
    public void requestFocus () 
    {
        if (isRequestFocusEnabled()) 
            super.requestFocus();
    }
    
    public void grabFocus () 
    {
        // Goes past the enabled check in requestFocus, so traversal can still focus a list whose
        // requests are disabled.
        super.requestFocus();
    }

    public final AtHelper getHelper() { return m_helper; }
    private AtHelper m_helper;

    public void deliverMouseEvent(java.awt.event.MouseEvent e)
    { 
        processMouseEvent(e); 
    }

    public void deliverMouseMoveEvent(java.awt.event.MouseEvent e) 
    { 
        processMouseMotionEvent(e); 
    }
}
