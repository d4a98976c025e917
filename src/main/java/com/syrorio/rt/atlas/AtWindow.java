package com.syrorio.rt.atlas;

import java.awt.AWTEvent;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.im.InputContext;
import java.awt.Toolkit;

import javax.swing.JRootPane;
import javax.swing.JWindow;
import javax.swing.RepaintManager;

/**
 * Atlas' extension of <code>javax.swing.JWindow</code> Used to show popup
 * windows without a caption bar.
 *
 * @see com.syrorio.rt.atlas.AtPanel
 */
public class AtWindow extends JWindow
                      implements AtiControl, AgiPaintable
    {
    /**
     *  Constructs an initially invisible window in the default size owned
     *  by the specified frame
     *
     * @param owner The owner frame.
     */
    public AtWindow(Frame owner)
         {
         // Every constructor must set the content pane and helper before events are enabled, since
         // processEvent uses m_helper unguarded.
         super(owner);
         
         m_contentpane = new AtPanel();
 
         setContentPane(m_contentpane);
         
         m_helper = new AtHelper(this, false);
         // The owner is handed to the helper for its own use; the same call is made with a Dialog
         // in the other constructor.
         m_helper.setOwnerFrame(owner);
         
         // internal flags: WINDOW_EVENT_MASK | MOUSE_MOTION_EVENT_MASK | MOUSE_EVENT_MASK | KEY_EVENT_MASK | FOCUS_EVENT_MASK
         //
         enableEvents(0x7c);

         // Set doubleBuffered to true for the JWindow's contentpane.
         m_contentpane.setDoubleBuffered(true);
         }


    /**
     * Constructs an initially invisible window in the default size owned
     * by the specified dialog
     *
     * @param owner The owner dialog.
     */
    public AtWindow(Dialog owner)
         {
         super(owner);
         
         m_contentpane = new AtPanel();
 
         setContentPane(m_contentpane);
         
         m_helper = new AtHelper(this, false);
         m_helper.setOwnerFrame(owner);
         
         // internal flags: WINDOW_EVENT_MASK | MOUSE_MOTION_EVENT_MASK | MOUSE_EVENT_MASK | KEY_EVENT_MASK | FOCUS_EVENT_MASK
         //
         enableEvents(0x7c);

         m_contentpane.setDoubleBuffered(true);
         }


    // ----------------------------------------------------------------------
    // Overridden JWindow methods
    // ----------------------------------------------------------------------

    public void update(Graphics g)
        {
        // Calling paint directly skips the default clearing of the background, avoiding flicker;
        // this works because the window reports itself opaque.
        paint(g);
        }


    /**
     * Paints the window.  If the Atlas repaint manager is in use, painting
     * is delegated to it for the clip bounds of the passed Graphics;
     * otherwise the default painting is used.
     *
     * @param g Graphics to use
     */
    public final void paint(Graphics g)
        {
        // Paint through the Atlas repaint manager when it is installed
        if (RepaintManager.currentManager(this) instanceof AtRepaintManager)
            AtRepaintManager.paint(g, this, g.getClipBounds());
        else
            super.paint(g);
        }

    /**
     * Paints the component.
     *
     * @param g Graphics to use
     */
    public void paintComponent(Graphics g)
        {
        }


    /**
     * Paints the borders of the component.
     *
     * @param g Graphics to use
     */
    public void paintBorder(Graphics g)
        {
        }


    /**
     * Overridden base method; this window is always opaque.
     */
    public boolean isOpaque()
        {
        // Always opaque, so repaint logic never paints what lies beneath this window.
        return true;
        }


    /**
     * Process all events posted to the component.  We override here so that any pre-processing
     * filters can act upon the component before the listeners of the component get the event.
     *
     * @param e The AWT event.
     */
    public final void processEvent(AWTEvent e)
        {
        // if this method returns true the event was pre-handled and we should not let
        // any manner of direct listeners handle it
        if (!m_helper.preprocessEvent(e))
            super.processEvent(e);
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
        // Unlike AtTextField, no case conversion happens here; key handling goes straight to
        // AtHelper.
        return AtHelper.preprocessKey(this, keyevent);
        }


    /* (non-Javadoc)
     * @see com.syrorio.rt.atlas.AtiControl#isFocusTraversable()
     */
    public boolean isFocusTraversable()        { return false; }

 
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


    /**
     * This object ignores the request focus setting.
     * 
     * @param b ignored
     */
    public void setRequestFocusEnabled(boolean b)
        {
        }


    /**
     * Will this control request focus when asked? 
     */
    public boolean isRequestFocusEnabled()
        {
        // Always true regardless of setRequestFocusEnabled, which is ignored.
        return true;
        }


    /**
     * This object does not grab the focus.
     */
    public void grabFocus()
        {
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


    /**
     * Overridden base method so that the window uses the Atlas root pane.
     */
    protected JRootPane createRootPane()
        {
        // The root pane is created by the JWindow constructor, before this class's fields are set,
        // so this method must not use m_contentpane or m_helper.
        return new AtRootPane();
        }


    /**
     * Overridden to set an indicator that will result in the getInputContext
     * method returning null when the Window peer object is MWindowPeer.
     */
    public void dispose()
        {
        // The peer is recognised only by its class name, so with any other toolkit the flag stays
        // false and input contexts behave normally.
        if (isDisplayable() && Toolkit.getDefaultToolkit().getClass().getName().equals("sun.awt.motif.MToolkit"))
            m_noInputContext = true;
     
        super.dispose();
        }
    
    /**
     * If m_noInputContext was set then return null.
     */
    public InputContext getInputContext()
        {
        // After a Motif window is disposed, no input context is returned, so callers must handle
        // null.
        if (m_noInputContext)
            {
            return null;
            }
        
        return super.getInputContext();
        }
    
    private AtPanel     m_contentpane;
    private boolean     m_noInputContext;

    /**
     * Atlas extension.  Helper class that can be used to add extended functionality
     * to the window.
     */
    private AtHelper            m_helper;
    }
