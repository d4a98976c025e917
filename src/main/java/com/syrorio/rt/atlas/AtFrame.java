package com.syrorio.rt.atlas;

import java.awt.AWTEvent;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JRootPane;
import javax.swing.RepaintManager;

/**
 * Top-level frame that routes events through AtHelper, paints through AtRepaintManager when that
 * manager is installed, and never takes focus itself.
 */
public class AtFrame extends JFrame implements AtiControl, AgiPaintable 
{
    private AtPanel        m_contentpane;
    private AtHelper        m_helper = new AtHelper(this, false);
    
    public AtFrame(String title) 
    {
        super(title);

        setContentPane( m_contentpane = new AtPanel() );
        // Focus, key, mouse and window events are enabled so that processEvent sees them even with
        // no listeners registered.
        enableEvents( AWTEvent.FOCUS_EVENT_MASK | AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.WINDOW_EVENT_MASK );
        
        m_contentpane.setDoubleBuffered(true);
        setSize(100, 100);
    }

    //=================================================
    // AGIPAINTABLE (for custom widgets using repainter)
    //=================================================
    
    // we must override update because of a shortcoming that involves a call to clearRect() at the top level
    
    /**
     * Override this method to do a regular paint with double buffered painter. 
     */
    public void update(Graphics g) 
    {
        // Calls paint directly so the default update never clears the background before painting,
        // which would erase non-rectangular custom drawing.
        paint(g);
    }
    
    /**
     * Override this method to do a double buffered paint. The original paint method performs a graphics.clearRect(). 
     * This generally is a nice trick and helps to clean half drawn double buffers. In our case, if we have a non
     * rectangular component for instance, the clear Rect will obliterate everything but the rect, at every paint.
     * This is why AtComponent uses its own double buffered painter.
     *
     */
    public final void paint( Graphics g )
    {
        RepaintManager repaintmanager = RepaintManager.currentManager(this);
        if (repaintmanager instanceof AtRepaintManager) // repainter manager enabled (default)
            AtRepaintManager.paint(g, this, g.getClipBounds());
        else
            super.paint( g );
    }
    
    //to override default background painting
    public void paintComponent ( Graphics g )  
    {
    }

    public void paintBorder(Graphics g) 
    {  
    }

    public boolean isOpaque () 
    { 
        return true; 
    }
    
    // this is called by every control whenever focus is gained or lossed on deactivation (dialogs). 
    // we override to eat the event so that abc's focus mgr doesnt mess w our drawing 
    public final void processEvent ( java.awt.AWTEvent event )
    {
        // The helper returns true when it has consumed the event; only the rest reach the normal
        // Swing dispatch.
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
        // Returns false so the focus manager passes over the frame and looks inside it for its
        // children.
        return false;
    }
    
    //=================================================
    // ATICONTROL
    //=================================================
    public void doAtCommand( int aCommandID, Object aParameter )
    {
        AtHelper.defAtCommandHandler( this, aCommandID, aParameter );
    }
    
    //-- Enable commands on remote control
    public void enableAtCommands( AtCommandStateMgr aStateManager )
    {
    }
    
    //-- The frame itself never takes focus: these are no-ops
    public void setRequestFocusEnabled(boolean enabled) {}
    /**
     * Reports true although setRequestFocusEnabled stores nothing.
     */
    public boolean isRequestFocusEnabled() { return true; }
    public void grabFocus() {}

    public final AtHelper getHelper() { return m_helper; }

    /**
     * Deliver a mouse event straight to processMouseEvent.
     */
    public void deliverMouseEvent(MouseEvent me)
    { 
        processMouseEvent(me); 
    }

    /**
     * Deliver a mouse motion event straight to processMouseMotionEvent.
     */
    public void deliverMouseMoveEvent(MouseEvent me) 
    { 
        processMouseMotionEvent(me); 
    }

    /**
     * Override this method so the frame uses an AtRootPane.
     */
    protected JRootPane createRootPane() 
    {
        // Every frame gets an AtRootPane instead of the default root pane.
        return new AtRootPane(); 
    }
}
