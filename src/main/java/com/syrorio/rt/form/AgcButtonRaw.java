/*
 * Implements a clickable button that acts as a push, toggle or radio button and draws its own
 * text, images and optional bezel. Mouse and key events go to small handlers that track a preview
 * state while the button is held. A release inside the button, or a simulated click, commits
 * m_pushed and calls buttonPushed. buttonPushed syncs m_value, fires action events, fires
 * AgiButtonListener events and posts any Atlas command. Property setters mark m_needlayout and
 * queue a repaint through invalidateButton. Painting first runs layoutButton, which positions
 * image and text from font metrics and image sizes that arrive later through prepareImage and
 * imageUpdate.
 */
package com.syrorio.rt.form;

import com.syrorio.rt.atlas.AtCommandStateMgr;
import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.atlas.AtImageHelper;
import com.syrorio.rt.atlas.AtiCommandEmitter;
import com.syrorio.rt.event.AgiButtonListener;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.gui.DisabledImageFilter;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.gui.PvIC;
import com.syrorio.rt.util.AgConvert;
import com.syrorio.rt.util.Misc;
import com.syrorio.rt.util.StringMisc;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageObserver;
import java.beans.PropertyChangeListener;
import java.util.Vector;

/**
 * AgcButtonRaw is the base class for buttons.
 * It supports push, toggle and radio button types, text, images for the up, down,
 * hover and disabled states, a hover mode and an optional bezel.
 * Mouse and key handling, state toggling, layout and painting are handled in this class.
 */
public class AgcButtonRaw extends PvBasePanel implements AtiCommandEmitter, AgiButton
{
        ///////////////////////////////////////////////////////////////////////////
        ////                  AgcButtonRaw Constants Constructors               ///
        ///////////////////////////////////////////////////////////////////////////

    // ------------------------------------------------------------------------- //
    // CONSTANTS
    // ------------------------------------------------------------------------- //
    private static final int PUSHED      = 1;
    /**
     * Message ids for fireButtonEvent; each id picks which AgiButtonListener method is called:
     * PUSHED (1) calls buttonPushed, these two call buttonDoubleClick and buttonPopupTrigger.
     */
    private static final int DOUBLE_CLICK= 2;
    private static final int POPUP       = 3;

    // Style flags for init()
    public static final int MODE_RUN            = 0;
    /**
     * Bits of the init style argument, combined with OR. MODE_RUN and STYLE_OPAQUE are zero and
     * add no bit, so a style of 0 means run mode, opaque, no hover and a push button. For example
     * MODE_DESIGN|STYLE_HOVER|TYPE_TOGGLE is 1+4+8 = 13.
     */
    public static final int MODE_DESIGN         = 1;
    public static final int STYLE_OPAQUE        = 0;
    public static final int STYLE_TRANSPARENT   = 2;
    public static final int STYLE_HOVER         = 4;

    /**
     * Type bits of the init style. init tests TYPE_TOGGLE before TYPE_RADIO, so a style carrying
     * both 8 and 16 yields a toggle, and a style with neither yields a push button.
     */
    public static final int TYPE_PUSH           = 0;
    public static final int TYPE_TOGGLE         = 8;
    public static final int TYPE_RADIO          = 16;

    // Button types
    public static final int BT_PUSH             = 0;
    /**
     * Values kept in m_buttontype. On a completed click, mouseReleased and simulateClick reset
     * m_pushed to false for BT_PUSH and flip it for every other value.
     */
    public static final int BT_TOGGLE           = 1;
    public static final int BT_RADIO            = 2;
    public static final int BT_CHECK            = 3;

    // Image positions relative to the text
    public static final int IMAGEPOSITION_ABOVE = 1;
    /**
     * Cases of the switch in layoutButton. A value outside 1..5 matches no case, so the previous
     * positions and minimum size stay in place while m_needlayout is still cleared.
     */
    public static final int IMAGEPOSITION_BELOW = 2;
    public static final int IMAGEPOSITION_BENEATH=3;
    public static final int IMAGEPOSITION_LEFT  = 4;
    public static final int IMAGEPOSITION_RIGHT = 5;

    // Property names
    public static final String PROPNAME_VALUE   = "Value";
    public static final String PROPNAME_STATE   = "State";

        ///////////////////////////////////////////////////////////////////////////
        ////                AgcButtonRaw Data Members                          ///
        ///////////////////////////////////////////////////////////////////////////
    
    private Vector  m_actionListeners       = null; // For AWT Button
    /**
     * Both listener vectors stay null until the first add; every remove and fire method checks for
     * null first.
     */
    private Vector  m_buttonListeners       = null; // For Sssw Rt Button
    
    // Argument passed with button events
    private Object m_arg;
    
    
    // ------------------------
    // Tool Tips for Down state
    // ------------------------
    private String          m_downtooltip;           // Tool Tip text in Down state

    /**
     * m_imagewidth starts at -1 (m_imageheight is -1 at its declaration), which marks the image
     * size as unknown so layoutButton waits for a measured size. enableEvents makes AWT deliver
     * focus, key and mouse events to the processXxx overrides even when no listener is registered.
     * The colors go through the overridden setters, so each also queues a repaint.
     */
    public AgcButtonRaw()   {
                                m_imagewidth = -1;
                                enableEvents(AWTEvent.FOCUS_EVENT_MASK |
                                             AWTEvent.KEY_EVENT_MASK |
                                             AWTEvent.MOUSE_EVENT_MASK | 
                                             AWTEvent.MOUSE_MOTION_EVENT_MASK);
                                m_imageposition = IMAGEPOSITION_LEFT;
                                setForeground(Color.black); 
                                setBackgroundColor(Color.lightGray);
                                setDisabledTextColor(Color.gray);
                                setHoverTextColor(Color.white);
                            }
    /**
     * A local copy of the design flag is kept because processFocusEvent, clientPaint and
     * isFocusTraversable read m_designmode directly.
     */
    public void setDesignMode(boolean s)
                            { 
                                super.setDesignMode(s); 
                                    m_designmode = s; 
                            }

    protected void processButtonEvent(AgoEvent event) { }; 

    /**
     * Clears any hover left from an earlier display so a re-added button does not paint hovered.
     * Registration with AtCommandStateMgr comes after super.addNotify, once the component is
     * displayable. This pairs with setAtCommandCode, which registers only when the button is
     * already displayable.
     */
    public void addNotify() {
                                m_hovering = false;
                                super.addNotify();

                                if (m_atcommandcode != 0)   {
                                                                AtCommandStateMgr.register(this, this, m_atcommandcode);
                                                            }
                            }

    // --------------------------------------------------------------//
    // AtiCommandEmitter implementation 
    //          Lets the Atlas command mechanism (AtCommandStateMgr) change the
    //          enabled state of this button.
    // --------------------------------------------------------------//
    public void setGuiState(int bit, boolean trueFalse) {
                                                                // The bit argument is ignored: whatever state bit
                                                                // the command manager sets, it maps to the enabled
                                                                // state of the whole button.
                                                                setEnabled(trueFalse); 
                                                        }
    public boolean getGuiState(int bit) { 
                                            // Any bit queried reports the enabled state, matching
                                            // setGuiState.
                                            return isEnabled(); 
                                        }
    /**
     * Text pushed by the command manager is ignored; the button keeps its own m_text.
     */
    public void setGuiText(int bit, java.lang.String val) {
                                                         }


    //===================================================================
    // addActionListener       -- add listener before delegating down
    // removeActionListener    -- remove listener before delegating down
    // fireActionEvent         -- send an event to all listeners  If actionCommand
    //                            is null, use the button text
    // =================================================================
    public void addActionListener( ActionListener l )
    {
        // The vector is created on first use. contains() keeps a listener from being added twice,
        // so it receives each event only once.
        if ( m_actionListeners == null )
            m_actionListeners = new Vector();

        if ( !m_actionListeners.contains( l ))
            m_actionListeners.addElement( l );
    }
    public void removeActionListener( ActionListener l )
    {
        // Removing when no listener was ever added does nothing.
        if ( m_actionListeners != null )
            m_actionListeners.removeElement( l );
    }
    /**
     * Sends one ACTION_PERFORMED event to each registered ActionListener in the order they were
     * added. buttonPushed calls this with null, so the command string becomes the button text,
     * which may itself be null.
     */
    protected void fireActionEvent( String actionCommand )
    {
        if ( m_actionListeners != null )
        {
            // Dispatching over a clone lets a listener add or remove listeners during
            // actionPerformed without disturbing the loop's index or size.
            Vector  listeners = (Vector) m_actionListeners.clone();
            int     i, size = listeners.size();

            if ( size > 0 )        {
                if ( actionCommand == null )
                    actionCommand = m_text;

                // A single event object is built and shared by all listeners of this dispatch.
                ActionEvent e = new ActionEvent( this,
                                                 ActionEvent.ACTION_PERFORMED,
                                                 actionCommand );
                ActionListener ar;
                for ( i = 0; i < size; i++ ) {
                    ar = (ActionListener) listeners.elementAt(i);
                    ar.actionPerformed( e );
                }
            }
        }
    }
    //===================================================================
    // addAgiButtonListener       -- add listener before delegating down
    // removeAgiButtonListener    -- remove listener before delegating down
    // fireButtonEvent            -- send an event to all listeners
    // =================================================================
    public void addAgiButtonListener(AgiButtonListener l)
    {
        // Same lazy creation and duplicate check as the action listener list.
        if ( m_buttonListeners == null )
            m_buttonListeners = new Vector();

        if ( !m_buttonListeners.contains( l ))
            m_buttonListeners.addElement( l );
    }
    public void removeAgiButtonListener( AgiButtonListener l )
    {
        if ( m_buttonListeners != null )
            m_buttonListeners.removeElement( l );
    }
    /**
     * The stored argument goes to buttonPushed on mouse release and simulateClick, and with POPUP
     * and DOUBLE_CLICK events.
     */
    public void setButtonEventArgument(Object obj)      {
                                                            m_arg = obj;
                                                        }
    
    /**
     * Builds one AgoEvent with id -1 and obj as its payload, then calls on each listener the
     * method that matches msgId. An id other than PUSHED, POPUP or DOUBLE_CLICK calls no method.
     * For PUSHED, buttonPushed passes an Object[] of {arg, userData}.
     */
    protected void fireButtonEvent(int msgId, Object obj)
    {
        if (m_buttonListeners != null)
        {
            // A clone is iterated for the same reason as in fireActionEvent: listeners may change
            // the list while being called.
            Vector  listeners = (Vector) m_buttonListeners.clone();
            int     i, size = listeners.size();

            if ( size > 0 )        {
                AgoEvent e = new AgoEvent(this, -1, obj);
                AgiButtonListener bl;
                for ( i = 0; i < size; i++ ) {
                    bl = (AgiButtonListener) listeners.elementAt(i);
                    // Is this a Button PUSHED event?
                    if ( msgId == PUSHED )       {
                                                     bl.buttonPushed(e);
                                                 }
                    else    // Is this a Button POPUP event?
                    if ( msgId == POPUP )       {
                                                    bl.buttonPopupTrigger(e);
                                                }
                    else    // Is this a Button DOUBLE_CLICK event?
                    if ( msgId == DOUBLE_CLICK )       {
                                                           bl.buttonDoubleClick(e);
                                                       }
                }
            }
        }
    }

    //===================================================================
    // addPropertyChangeListener       -- add listener before delegating down
    // removePropertyChangeListener    -- remove listener before delegating down
    // fireValueChanged                -- notify listeners value changed
    // =================================================================
    public void addPropertyChangeListener( PropertyChangeListener l )
    {
        // Property change listeners are kept by the inherited m_helper; this class only forwards
        // to it.
        m_helper.addPropertyChangeListener( l );
    }
    public void removePropertyChangeListener( PropertyChangeListener l )
    {
        m_helper.removePropertyChangeListener( l );
    }
    protected void fireValueChanged( Object oldObj, Object obj, int reason )
    {
        // Fires under the name "Value". The reason is passed through unchanged: setValue and
        // setState use 2, a user click through buttonPushed uses 1.
        m_helper.firePropertyChangeEvent( PROPNAME_VALUE, oldObj, obj, reason );
    }

    // ------------------------------------------------------------------------------------ //
    // KeyEvents
    //      preprocessKeyEvent override -- Consume if space bar, or return on a push button
    // ------------------------------------------------------------------------------------ //
    public boolean preprocessKeyEvent (KeyEvent event) {
        // Only KEY_PRESSED is handled. Space clicks a button of any type, and Enter clicks only a
        // push button. A handled key is consumed and returns true without reaching super; every
        // other key goes to the superclass.
        if (event.getID() == KeyEvent.KEY_PRESSED)
        {
            char eventKeyChar = event.getKeyChar();
            if ((eventKeyChar == ' ') ||
                ((eventKeyChar == '\n') && (m_buttontype == BT_PUSH)))
            {
                // simulateClick changes state and notifies at once, with no press preview as the
                // mouse path has.
                simulateClick();
                event.consume();
                return true;
            }
        }
        return super.preprocessKeyEvent(event);
    }

    // ------------------------------------------------------------------------------------ //
    // FocusEvents
    //      processFocusEvents override -- repaint the button when not in design mode
    // ------------------------------------------------------------------------------------ //
    public void processFocusEvent(FocusEvent evt) {
        // A focus change must repaint because clientPaint draws a focus rectangle around the text
        // when this button has focus. In design mode no focus rectangle is drawn, so no repaint is
        // queued.
        if (!m_designmode)      invalidateButton();
        super.processFocusEvent(evt);
    }

    // ------------------------------------------------------------------------------------ //
    // MouseEvents AND processMouseEvent override -- act on entered, exited, pressed, released.
    // ------------------------------------------------------------------------------------ //

    public void processMouseEvent(MouseEvent evt) {
        // The click count goes to mousePressed so a double click can take its own path.
        // super.processMouseEvent runs after the local handling, so registered mouse listeners
        // still get every event.
        int clickCount = evt.getClickCount();

        int x = evt.getX(), y = evt.getY();
        switch (evt.getID()) {
            case MouseEvent.MOUSE_PRESSED : mousePressed(clickCount);            break;
            case MouseEvent.MOUSE_RELEASED: mouseReleased(x, y); break;
            case MouseEvent.MOUSE_ENTERED : mouseEntered(x, y);  break;
            case MouseEvent.MOUSE_EXITED  : mouseExited();       break;
        }
        super.processMouseEvent(evt);
    }

    // ------------------------------------------------------------------------------------ //
    // MouseMotionEvents AND processMouseMotionEvent
    // ------------------------------------------------------------------------------------ //
    public void processMouseMotionEvent(MouseEvent evt) {
        int id = evt.getID();
        int x = evt.getX(), y = evt.getY();

        // Dragging updates the press preview while tracking; plain moves only feed hover
        // detection.
        if (id == MouseEvent.MOUSE_DRAGGED)      mouseDragged(x, y);
        else if (id == MouseEvent.MOUSE_MOVED)   mouseMoved(x, y);
        super.processMouseMotionEvent(evt);
    }

    /**
     * Decodes the style bits after the base init. Transparency is always set from the bit, but
     * hover mode is only switched on, so a hover setting made earlier survives a style without
     * STYLE_HOVER. Example: style 13 gives design mode, opaque, hover on and a toggle.
     */
    public void init(String s, int x, int y, int w, int h, int style) {
        
        super.init(s, x, y, w, h);
        
        // Set the designTime/runTime
        setDesignMode((style & AgcButtonRaw.MODE_DESIGN) == AgcButtonRaw.MODE_DESIGN);
        setTransparent((style & AgcButtonRaw.STYLE_TRANSPARENT) == AgcButtonRaw.STYLE_TRANSPARENT);
        if ((style & AgcButtonRaw.STYLE_HOVER) == AgcButtonRaw.STYLE_HOVER) setHoverMode(true);
        if ((style & AgcButtonRaw.TYPE_TOGGLE) == AgcButtonRaw.TYPE_TOGGLE) setToggle();
        else if ((style & AgcButtonRaw.TYPE_RADIO) == AgcButtonRaw.TYPE_RADIO) setRadio();
        else setPush();
    }

    //-----------------------
    // Getters and setters for properties
    //-----------------------
    
    public boolean getPush()             {   
                                          return (m_buttontype == BT_PUSH);
                                         }
    /**
     * Unlike setButtonType, these type setters do not call invalidateButton, so a visible button
     * is not repainted by a type change alone.
     */
    public void setPush()                {   m_buttontype = BT_PUSH;}

    public boolean getToggle()           {   
                                         return (m_buttontype == BT_TOGGLE);
                                         }
    public void setToggle()              {   
                                         m_buttontype = BT_TOGGLE;
                                         }

    public boolean getRadio()            {   
                                         return (m_buttontype == BT_RADIO);
                                         }
    public void setRadio()               {   
                                            m_buttontype = BT_RADIO;
                                         }

    public String getText()              {
                                            return m_text;
                                         }
    public void setText(String val)       {
                                             // Equal text, compared with Misc.equals, is a no-op.
                                             // Changed text forces a relayout because text width
                                             // and ascent set the image and text positions.
                                             if (!Misc.equals(val, m_text))  {
                                                                                 m_text = val;
                                                                                 m_needlayout = true;
                                                                                 invalidateButton();
                                                                             }
                                         }
    public void setFont(Font val)      { 
                                                    // A new font changes the text metrics, so layout is
                                                    // redone. An equal font does nothing.
                                                    if (!Misc.equals(val, getFont()))   {
                                                                                            super.setFont(val); 
                                                                                            m_needlayout = true; 
                                                                                            invalidateButton();
                                                                                        }
                                                }
    public Color getTextColor()           {        
                                                    return getForeground();
                                            }

    public void setTextColor(Color val)  {        
                                                    // Text color and foreground are the same value: this
                                                    // delegates to the overridden setForeground below.
                                                    setForeground (val);
                                                    
                                                    
                                                }

    /**
     * The color is kept only in m_textcolor and super.setForeground is not called. The
     * getForeground override returns the same field, and clientPaint uses it for normal text.
     */
    public void setForeground(Color val) {
                                            if (!Misc.equals(m_textcolor, val)) {
                                                                                    m_textcolor = val;
                                                                                    invalidateButton();
                                                                                 }
                                          }
    public Color getForeground( )         {
                                             return m_textcolor;
                                          }
    public Color getHoverTextColor()                {   
                                                        return m_hovertextcolor;
                                                    }
    /**
     * Used for text while the pointer hovers in hover mode. If this is null, clientPaint falls
     * back to white.
     */
    public void setHoverTextColor(Color val)     {  
                                                    if (!Misc.equals(m_hovertextcolor, val))    {
                                                                                                   m_hovertextcolor = val;
                                                                                                   invalidateButton();
                                                                                                }
                                                  }
    public Color getDisabledTextColor()                 {   
                                                            return m_disabledtextcolor;
                                                        }
    /**
     * Used for text whenever displayEnabled() is false, which includes a disabled parent.
     */
    public void setDisabledTextColor(Color val)          {
                                                            if (!Misc.equals(m_disabledtextcolor, val)) {
                                                                                                          m_disabledtextcolor = val;
                                                                                                          invalidateButton();
                                                                                                        }
                                                        }
    
    /**
     * Delegates to setBackground so both names share the same equality check and repaint.
     */
    public void setBackgroundColor(Color val)          {
                                                            setBackground (val);
                                                            
                                                        }
    public void setBackground(Color val) {
                                            // Compares against the inherited getBackgroundColor
                                            // before storing. clientPaint fills the button with
                                            // that color when it is not transparent, and uses it
                                            // for the inner bezel lines.
                                            if (!Misc.equals(getBackgroundColor(), val)) {
                                                                                           super.setBackground (val);
                                                                                           invalidateButton();
                                                                                           
                                                                                          }
                                          }
    public Color getTextBackgroundColor()                        {   
                                                                    return m_textbackgroundcolor;
                                                                  }
    /**
     * With null, no fill is drawn behind the text. Otherwise clientPaint fills getTextRect with
     * this color, but only while the button is displayed enabled.
     */
    public void setTextBackgroundColor(Color val) {
                                                    if (!Misc.equals(m_textbackgroundcolor, val))   {
                                                                                                        m_textbackgroundcolor = val;
                                                                                                        invalidateButton();
                                                                                                    }
                                                 }
    public boolean getBezeled()                 {
                                                    return m_bezeled;
                                                }
    public void setBezeled(boolean val)         {
                                                      // Toggling the bezel only repaints. Layout does not
                                                      // reserve room for the bezel lines.
                                                      if (m_bezeled != val) {
                                                                                m_bezeled = val;
                                                                                invalidateButton();
                                                                            }
                                                }
    //-----------------------
    // Getters and setters for the values the button takes when checked and unchecked.
    //-----------------------
    public void setCheckedValue( Object val )       {
                                                        // setValue compares incoming values against
                                                        // m_checkedvalue to decide the state, and setState
                                                        // and buttonPushed store one of these two values.
                                                        // Changing them alters neither the current state nor
                                                        // m_value.
                                                        m_checkedvalue = val;
                                                    }
    public Object getCheckedValue()                 {      
                                                        return m_checkedvalue;
                                                    }
    public void setUncheckedValue( Object val )     {
                                                        m_uncheckedvalue = val;
                                                    }
    public Object getUncheckedValue()               {
                                                        return m_uncheckedvalue;
                                                    }

    public Object getValue()                            { 
                                                            return m_value; 
                                                        }
    public void setValue( Object value )                {
                                                            // The state is derived from the value. With the
                                                            // default Boolean.TRUE and FALSE,
                                                            // setValue(Boolean.TRUE) checks the button. Any
                                                            // value not equal to the checked value, for example
                                                            // "x", unchecks it while m_value holds "x".
                                                            setStateAndValue( AgConvert.equals(value, m_checkedvalue), value, 2 );
                                                        }
     // Change the state of button AND value of button.  The value change event is sent
     // only after the state and value have both been updated.
    void setStateAndValue( boolean state, Object value, int reason )    {
                                                            // The old value is saved so the change event can
                                                            // report it. The event fires only when old and new
                                                            // differ by Misc.equals, and only after _setState
                                                            // has run, so listeners see the new state as well.
                                                            Object lastValue = m_value;
                                                            m_value = value;
                                                            _setState( state, reason );
                                                            if ( !Misc.equals( lastValue , m_value ))
                                                                fireValueChanged( lastValue, m_value, reason );

                                                        }
    //-----------------------
    // Getters and setters for pushed state
    //-----------------------
    public boolean getState()   {
                                    // Returns the committed state. While the mouse is held, the
                                    // preview lives in m_temppushed and is not reflected here.
                                    return m_pushed;
                                }
    public void setState(boolean val)   {
                                            // For a radio button, a request to clear a button that
                                            // is already clear returns early, so nothing is set
                                            // and no event fires. A pushed radio button does
                                            // proceed to the clear state here.
                                            if (m_buttontype == BT_RADIO && !val && !m_pushed)   {
                                                                                                     return;  // Can't uncheck a radio button!
                                                                                                    }
                                            // setState(true) stores m_checkedvalue and
                                            // setState(false) stores m_uncheckedvalue, so state
                                            // and value stay matched.
                                            Object value = val ? m_checkedvalue : m_uncheckedvalue;
                                            setStateAndValue( val, value, 2);
                                        }
    
    // Does NOT send the Value Changed notification event
    protected void _setState(boolean s, int reason) {
                                                        // Also runs when the state is unchanged but a press
                                                        // is being tracked. It ends the tracking and
                                                        // repaints, so the preview from m_temppushed is
                                                        // replaced by the committed state. For example,
                                                        // setState(false) during a drag on an unpressed
                                                        // toggle leaves m_pushed false but drops the pressed
                                                        // preview. The reason argument is not used here.
                                                        if ( s != m_pushed || m_tracking ) {
                                                                                                m_pushed = s;
                                                                                                m_tracking = false;
                                                                                            
                                                                                                invalidateButton();
                                                                                            }
                                                    }
    
    // If we are intercepting an mouse click and changing state in a subclass, and we've used _setState to change it,
    // override stateWasChanged to do anything else you need to do when the state is changed.
    protected void stateWasChanged(boolean newState)   { 
                                                       }

    /**
     * A real change must repaint because getImage and the text color both depend on
     * displayEnabled().
     */
    public void setEnabled(boolean b) {
                                            if (b != isEnabled()) {
                                                                          super.setEnabled(b);
                                                                          invalidateButton();
                                                                      }
                                      }

    // --------------------------------------------------------------------- //
    // Button type (BT_ constants) and image position
    // --------------------------------------------------------------------- //
    public int getButtonType()                       {
                                                 return m_buttontype;
                                              }
    /**
     * Any int is accepted and repaints, but layout is not redone because the type does not affect
     * positions.
     */
    public void setButtonType(int val)                {
                                                   m_buttontype = val;
                                                   invalidateButton();
                                               }
    public int getImagePosition()                 {
                                                    return m_imageposition;
                                                  }
    /**
     * The image position selects the layout case, so m_needlayout must be set or the old positions
     * would be reused.
     */
    public void setImagePosition(int val)         {
                                                    m_imageposition = val;                                                 // InvalidateLayout
                                                    m_needlayout = true;

                                                    invalidateButton();
                                                  }

    public String getButtonGroup()                   {                                                 
                                                        return m_buttongroup;
                                                     }

    /**
     * The group name is only stored and returned by the code here.
     */
    public void setButtonGroup(String val)            {
                                                           m_buttongroup = val;
                                                      } 


    public Image getUpImage()                     { 
                                                        return m_image; 
                                                  }
    /**
     * The size fields reset to -1 so the new image is measured fresh; otherwise rememberImageSize
     * only lets them grow. The cached gray copy of the old up image is dropped. When no down image
     * exists, the up image serves for the pressed state too.
     */
    public void setUpImage(Image val)             {
                                                    m_image = val;
                                                    m_filteredupimage = null;
                                                    m_needlayout = true;
                                                    m_imageheight = -1;
                                                    m_imagewidth = -1;
                                                    // Starts loading through prepareImage, which may
                                                    // record the size at once if the image is already
                                                    // complete, or later through imageUpdate.
                                                    prepareImage(m_image);
                                                    if (m_pressedimage == null)  {
                                                                                    m_pressedimage = m_image;
                                                                                    m_filtereddownimage = null;
                                                                                 }
                                                    invalidateButton();
                                                  }
    public Image getDownImage()                  { 
                                                    return m_pressedimage; 
                                                 }
    /**
     * The size fields are not reset, so a larger down image grows the image area through
     * rememberImageSize while a smaller one does not shrink it. If no up image exists, this image
     * becomes the up image and forces a relayout.
     */
    public void setDownImage(Image val)          {
                                                    m_pressedimage = val;
                                                    m_filtereddownimage = null;
                                                    prepareImage(m_pressedimage);
                                                    if (m_image == null)  {
                                                                                m_image = m_pressedimage;
                                                                                m_filteredupimage = null;
                                                                                m_needlayout = true;
                                                                          }

                                                    invalidateButton();
                                                 }

    public Image getHoverImage()                     { 
                                                            return m_hoverimage; 
                                                       }
    /**
     * Shown only while hovering an unpressed, enabled button (see getImage). Its size also counts
     * toward the image area once loaded.
     */
    public void setHoverImage(Image val)          {
                                                        m_hoverimage = val;
                                                        prepareImage(m_hoverimage);

                                                        invalidateButton();
                                                  }

    public Image getDisabledUpImage()        {
                                                return m_disabledupimage;
                                           }        
    /**
     * When no disabled down image is set, one disabled image serves both states.
     * setDisabledDownImage mirrors this.
     */
    public void setDisabledUpImage(Image val)   {            
                                                    m_disabledupimage = val;        
                                                    prepareImage (m_disabledupimage);                    
                                                    
                                                    if (m_disableddownimage == null)   m_disableddownimage = m_disabledupimage; 
                                                    invalidateButton();
                                                }           

    public Image getDisabledDownImage()         { 
                                                    return m_disableddownimage;
                                                }
    /**
     * If no disabled up image exists, this image is used for the up state as well.
     */
    public void setDisabledDownImage(Image val) {
                                                    m_disableddownimage = val;
                                                    prepareImage(m_disableddownimage);

                                                    if (m_disabledupimage == null)  {
                                                                                        m_disabledupimage = m_disableddownimage;       
                                                                                    }
                                                    invalidateButton(); 
                                                }
    /**
     * Loads the up image and its tooltip from the icon cache. The id after it, from
     * getNextImageId, gives the down image and down tooltip. If the first id has no image, nothing
     * changes and null is returned. If getNextImageId returns -1 or the down image is missing,
     * only the up image is set, and it is still returned.
     */
    public Image setImageFromRsrc(PvIC iconcache,  int imageId)       {
                                                                            Image image = iconcache.getImage(imageId);
                                                                            if (null == image) return null;

                                                                            setUpImage(image);
                                                                            setToolTipText(iconcache.getImageTip(imageId));
                                                                            int downImageId = iconcache.getNextImageId(imageId);
                                                                            // -1 from getNextImageId means no paired down image
                                                                            // follows this id.
                                                                            if (downImageId == -1)      return image;
                                                                            Image downimage = iconcache.getImage(downImageId);
                                                                            if (null != downimage)  {
                                                                                                        setDownImage(downimage);
                                                                                                        setDownToolTipText(iconcache.getImageTip(downImageId));
                                                                                                    }
                                                                            return image;
                                                                       }
    //-----------------------
    // Getters and setters for tooltips
    //-----------------------
    public void setDownToolTipText( String val )       {
                                                            // Shown by getToolTipText instead of the normal tip
                                                            // while the button is committed pushed.
                                                            m_downtooltip = val;
                                                       }
    public String getDownToolTipText( )                  {
                                                            return m_downtooltip;
                                                          }
     public String getToolTipText()
    {
        // Only the committed m_pushed counts, not the press preview. When no down tip is set, the
        // inherited tooltip is returned.
        if ( m_pushed && ( null != m_downtooltip ))   return m_downtooltip;
        else                                          return super.getToolTipText();
    }

    /**
     * AWT calls this as image data arrives. Whenever the width or height flag is set, the size is
     * recorded. The call is still passed to super, which decides the return value that tells AWT
     * whether to keep sending updates.
     */
    public boolean imageUpdate (Image img, int infoflags, int x, int y, int w, int h) {
                                                                                        if ((infoflags & ImageObserver.WIDTH) != 0 || (infoflags & ImageObserver.HEIGHT) != 0)
                                                                                            {
                                                                                                rememberImageSize(img, w, h);
                                                                                            }
                                                                                        return super.imageUpdate(img, infoflags, x, y, w, h);
                                                                                       }
    /**
     * Extends the inherited ownedImage so every image field of this class, including the generated
     * gray copies, counts as belonging to this component.
     */
    protected boolean ownedImage (Image image)      {
                                                        return ( super.ownedImage(image)                ||
                                                                 image == m_image               ||
                                                                 image == m_pressedimage        ||
                                                                 image == m_hoverimage          ||
                                                                 image == m_disabledupimage     ||
                                                                 image == m_disableddownimage   ||
                                                                 image == m_filteredupimage     ||
                                                                 image == m_filtereddownimage);
                                                   }

    private final boolean imageLeft()       {
                                                return m_imageposition == IMAGEPOSITION_LEFT;
                                            }

    /**
     * Toolkit.prepareImage starts loading with this component as observer. It returns true only
     * when the image is already fully prepared, and only then is the size read at once. Otherwise
     * the size arrives through imageUpdate. A null image is ignored.
     */
    private void prepareImage( Image img )      {
                                                    if (img == null)   return;

                                                    Toolkit kit = Toolkit.getDefaultToolkit();
                                                    if (kit.prepareImage(img, -1, -1, this))        {
                                                                                                        rememberImageSize(img, img.getWidth(this), img.getHeight(this));
                                                                                                    }
                                                }

    // Make sure the layout for the button will put the larger of the up and down images in the image area.
    private void rememberImageSize(Image img, int w, int h)         {
                                                                        // Updates for images no longer set on the button,
                                                                        // such as a replaced image or a gray filtered copy,
                                                                        // are ignored. This keeps stale or derived sizes
                                                                        // from affecting layout.
                                                                        if ((img != m_image) && (img != m_pressedimage) && (img != m_hoverimage)  &&
                                                                            (img != m_disabledupimage) && (img != m_disableddownimage))  return;

                                                                        // Keep track of maximum image size so that when the image changes, layout will be reasonable
                                                                        if  (w > m_imagewidth)
                                                                            {     m_imagewidth = w;
                                                                                  m_needlayout = true;
                                                                            }
                                                                        if (h > m_imageheight)
                                                                            {   m_imageheight = h;
                                                                                m_needlayout = true;
                                                                            }
                                                                    }

    /**
     * While a press is tracked, the preview state picks the image. If the button is not displayed
     * enabled, a disabled image is used. Otherwise a pressed button shows the down image, a
     * hovered unpressed button shows the hover image if one is set, and anything else shows the up
     * image. Example: a pushed toggle under the pointer shows the down image, not the hover image.
     */
    protected Image getImage()      {
                                        boolean current = m_tracking ? m_temppushed : m_pushed;
                                        if (!displayEnabled())       {
                                                                        return makeDisabledImage(current);
                                                                    }
                                        if (current)   return m_pressedimage;
                                        if (m_hovering && m_hoverimage != null)   return m_hoverimage;
                                        return m_image;
                                    }
    
    /**
     * The button counts as enabled for drawing only when it and its parent are both enabled. A
     * button with no parent is drawn as disabled.
     */
    private boolean displayEnabled()    {
                                            Component parent = getParent();
                                            if (isEnabled() && parent != null && parent.isEnabled()) 
                                                return true;
                                            else
                                                return false;
                                        }
    

    /**
     * Prefers an explicit disabled image for the state. Failing that, it builds a grayed copy of
     * the up or down image through DisabledImageFilter and caches it until setUpImage or
     * setDownImage clears the cache. It returns null when neither image exists.
     */
    private Image makeDisabledImage(boolean current)      {
                                                                if (current)    {
                                                                                    if (m_disableddownimage != null)   {
                                                                                                                            return m_disableddownimage;
                                                                                                                       }
                                                                                    // The filtered copy is created once and reused on
                                                                                    // later paints.
                                                                                    if ( m_filtereddownimage == null && m_pressedimage != null)    {
                                                                                                                                                        m_filtereddownimage = createImage(new FilteredImageSource(m_pressedimage.getSource(),
                                                                                                                                                        new DisabledImageFilter(m_pressedimage.getWidth(null)-3,
                                                                                                                                                                                m_pressedimage.getHeight(null)-3)));
                                                                                                                   }
                                                                                     return m_filtereddownimage;
                                                                                 }
                                                                 else     {
                                                                                // m_disabledupimage set by setDisabledUpImage
                                                                                if (m_disabledupimage != null)   {
                                                                                                                        return m_disabledupimage;
                                                                                                                 }
                                                                                if ( m_filteredupimage == null && m_image != null) {
                                                                                                                                        m_filteredupimage = createImage(new FilteredImageSource( m_image.getSource(),
                                                                                                                                        new DisabledImageFilter(m_image.getWidth(null)-3,
                                                                                                                                                                m_image.getHeight(null)-3)));
                                                                                                                   }
                                                                                return m_filteredupimage;
                                                                          }
                                                            }


    
    public boolean getHoverMode()      {
                                            return m_hover;
                                       }
    /**
     * Hover mode gates mouseEntered and mouseExited; while it is off, those handlers leave
     * m_hovering unchanged.
     */
    public void setHoverMode (boolean val)   {
                                                m_hover = val;
                                                invalidateButton();
                                             }
    
    /**
     * Any move or resize changes the bounds used for centering, so layout is flagged before the
     * superclass applies the new bounds.
     */
    public void reshape(int x, int y, int w, int h)   {
                                                            m_needlayout = true;
                                                            super.reshape(x, y, w, h);
                                                      }
    
    // Reserve space on the right side of the button.
    protected void setReserved(int size) {
                                                // The reserved width is taken off the width for
                                                // layout and the bezel, and added back in
                                                // getMinimumSize. Setting it does not queue a
                                                // repaint.
                                                m_reserveRight = size;
                                                m_needlayout = true;
                                         }
                                         

    /**
     * Computes m_imageX and m_imageY, the text origin with m_textY as the baseline, and the
     * minimum size. It returns early when no layout is pending. If an up image exists but its size
     * is still unknown, it also returns early and leaves m_needlayout true, so clientPaint paints
     * only the background. Example for LEFT: bounds 100x30, image 16x16, text width 40, ascent 12,
     * line height 15, spacing 3 gives image at (0,7), text at (19,19) and minimum 59x16.
     */
    private void layoutButton (FontMetrics font) {
                                                        if (!m_needlayout)      return;
                                                        int    defaultBorder = 0;
                                                        int    textdescent = 0;
                                                        int    imagewidth = 0;
                                                        int    imageheight = 0;
                                                        // The spacing is set to 0 when there is no up image
                                                        // or no text, so a text-only or image-only button
                                                        // has no gap.
                                                        int    spacing = SPACING;  // Separation between image and text

                                                        if ( m_image != null )
                                                        {
                                                            // Image size not yet known: leave the layout pending
                                                            // until image monitoring reports the size.
                                                            if ( m_imagewidth == -1 || m_imageheight == -1 )
                                                                return;
                                                            imagewidth = m_imagewidth;
                                                            imageheight = m_imageheight;
                                                        }
                                                        
                                                        // Spacing only applies when there is both an image and text
                                                        if ( m_image == null || m_text == null )    spacing = 0;

                                                        Rectangle bounds = getBounds();
                                                        // The reserved right strip is excluded from the area
                                                        // used for centering, and the width is clamped at 0
                                                        // so a large reservation cannot make it negative.
                                                        bounds.width = Math.max(0, bounds.width - m_reserveRight);

                                                        // Calculate space needed for text
                                                        if (m_text != null && m_text.length() != 0 && font != null)       {
                                                                                                                            m_textwidth = font.stringWidth(m_text);
                                                                                                                            m_textascent = font.getAscent();
                                                                                                                            // Despite the name, this holds the font's full line
                                                                                                                            // height, not its descent. Layout uses it as the
                                                                                                                            // height of the text box.
                                                                                                                            textdescent = font.getHeight();
                                                                                                                          }
                                                        else        {
                                                                        m_textwidth = 0;
                                                                        m_textascent = 0;
                                                                    }

                                                        // Anchor image and text in the center
                                                        switch (m_imageposition)        {
                                                                                            // The image and text baseline are stacked as one
                                                                                            // block and centered. Example: bounds 60x50, image
                                                                                            // 16 high, spacing 3, ascent 12 make a 31-pixel
                                                                                            // block, so m_imageY is (50-31)/2 = 9 and the
                                                                                            // baseline falls at 9+31 = 40.
                                                                                            case IMAGEPOSITION_ABOVE:   {
                                                                                                                            if (bounds.width > imagewidth)  {
                                                                                                                                                                m_imageX = (bounds.width - imagewidth)/2;
                                                                                                                                                            }
                                                                                                                            else        {
                                                                                                                                            m_imageX = 0;
                                                                                                                                        }

                                                                                                                            if (bounds.height > (imageheight + spacing + m_textascent))
                                                                                                                                {
                                                                                                                                    m_imageY = (bounds.height - (imageheight + spacing + m_textascent))/2;
                                                                                                                                }
                                                                                                                            else   m_imageY = 0;
                                                                                                                            if (bounds.width > m_textwidth)   {
                                                                                                                                                                    m_textX = (bounds.width - m_textwidth)/2;
                                                                                                                                                              }
                                                                                                                            else                              {
                                                                                                                                                                    m_textX = 0;
                                                                                                                                                              }
                                                                                                                            m_textY = m_imageY + (imageheight + spacing + m_textascent);

                                                                                                                            m_minwidth = Math.max(imagewidth, m_textwidth);
                                                                                                                            // The minimum height uses the full line height
                                                                                                                            // rather than the ascent used for placement, so
                                                                                                                            // descenders fit.
                                                                                                                            m_minheight = (imageheight + spacing + textdescent);
                                                                                                                        }
                                                                                            break;
                                                                                            // The text sits at the top with its baseline at the
                                                                                            // ascent, and the image starts one line height down.
                                                                                            // Both are centered horizontally, but the pair is
                                                                                            // not centered vertically.
                                                                                            case IMAGEPOSITION_BELOW:   {

                                                                                                                            if (bounds.width > m_textwidth)
                                                                                                                                {
                                                                                                                                    m_textX = (bounds.width - m_textwidth)/2;
                                                                                                                                }
                                                                                                                            else    m_textX = 0;
                                                                                                                            if (bounds.height > m_textascent)
                                                                                                                                {
                                                                                                                                    m_textY = m_textascent;
                                                                                                                                }
                                                                                                                            else        m_textY = bounds.height;
                                                                                                                            if (bounds.width > imagewidth)    {
                                                                                                                                                                    m_imageX = (bounds.width - imagewidth)/2;
                                                                                                                                                              }
                                                                                                                            else                              {
                                                                                                                                                                    m_imageX = 0;
                                                                                                                                                              }
                                                                                                                            m_imageY = textdescent;

                                                                                                                            m_minwidth = Math.max(imagewidth, m_textwidth);
                                                                                                                            m_minheight = (m_imageY + imageheight);
                                                                                                                        }
                                                                                            break;
                                                                                            // The image and the text are each centered on their
                                                                                            // own, so the text is drawn over the image. The
                                                                                            // minimum size covers only the image.
                                                                                            case IMAGEPOSITION_BENEATH: {
                                                                                                                            if (bounds.width > imagewidth)    {
                                                                                                                                                                    m_imageX = (bounds.width - imagewidth)/2;
                                                                                                                                                              }
                                                                                                                            else                              {
                                                                                                                                                                    m_imageX = 0;
                                                                                                                                                              }
                                                                                                                            if (bounds.height > imageheight)  {
                                                                                                                                                                    m_imageY = (bounds.height - imageheight)/2;
                                                                                                                                                              }
                                                                                                                            else                              {
                                                                                                                                                                    m_imageY = 0;
                                                                                                                                                              }
                                                                                                                            if (bounds.width > m_textwidth)
                                                                                                                                {
                                                                                                                                    m_textX = (bounds.width - m_textwidth)/2;
                                                                                                                                }
                                                                                                                            else
                                                                                                                                m_textX = 0;
                                                                                                                            if (bounds.height > m_textascent)
                                                                                                                                {
                                                                                                                                    // The baseline is set so the whole line height is
                                                                                                                                    // centered vertically: (height - lineHeight)/2 +
                                                                                                                                    // ascent.
                                                                                                                                    m_textY = (bounds.height - textdescent)/2 + m_textascent;
                                                                                                                                }
                                                                                                                            else
                                                                                                                                m_textY = bounds.height;

                                                                                                                            m_minwidth = imagewidth;
                                                                                                                            m_minheight = imageheight;
                                                                                                                        }
                                                                                            break;
                                                                                            // The image is pinned to the left edge
                                                                                            // (defaultBorder is 0) and the text follows after
                                                                                            // the spacing. Nothing is centered horizontally
                                                                                            // here.
                                                                                            case IMAGEPOSITION_LEFT:    {
                                                                                                                            m_imageX = defaultBorder;
                                                                                                                            if (bounds.height > imageheight)  {
                                                                                                                                                                    m_imageY = (bounds.height - imageheight)/2;
                                                                                                                                                              }
                                                                                                                            else                              {
                                                                                                                                                                    m_imageY = 0;
                                                                                                                                                              }
                                                                                                                            m_textX = imagewidth + (defaultBorder + spacing);
                                                                                                                            if (bounds.height > m_textascent) {
                                                                                                                                                                    m_textY = (bounds.height - textdescent)/2 + m_textascent;
                                                                                                                                                              }
                                                                                                                            else                              {
                                                                                                                                                                    m_textY = bounds.height;
                                                                                                                                                              }
                                                                                                                            m_minwidth = m_textX + m_textwidth;
                                                                                                                            m_minheight = Math.max(imageheight, textdescent);
                                                                                                                        }
                                                                                            break;
                                                                                            // The image is right-aligned and the text ends
                                                                                            // spacing pixels to its left. When the text is wider
                                                                                            // than the room left, m_textX becomes negative.
                                                                                            // Example: width 30, image 16, spacing 3, text 40
                                                                                            // gives imageX 14 and textX -29.
                                                                                            case IMAGEPOSITION_RIGHT:   {
                                                                                                                            if (bounds.width > imagewidth)  {
                                                                                                                                                                m_imageX = bounds.width - imagewidth-defaultBorder;
                                                                                                                                                              }
                                                                                                                            else                              {
                                                                                                                                                                    m_imageX = 0;
                                                                                                                                                              }
                                                                                                                            if (bounds.height > imageheight)  {
                                                                                                                                                                    m_imageY = (bounds.height - imageheight)/2;
                                                                                                                                                              }
                                                                                                                            else                              {
                                                                                                                                                                    m_imageY = 0;
                                                                                                                                                              }
                                                                                                                            m_textX = m_imageX - spacing - m_textwidth;
                                                                                                                            if (bounds.height > m_textascent)
                                                                                                                                {
                                                                                                                                    m_textY = (bounds.height - textdescent)/2 + m_textascent;
                                                                                                                                }
                                                                                                                            else                              {
                                                                                                                                                                    m_textY = bounds.height;
                                                                                                                                                              }
                        
                                                                                                                            m_minwidth = (m_textwidth + spacing + imagewidth);
                                                                                                                            m_minheight = Math.max(imageheight, textdescent);
                                                                                                                        }
                                                                                            break;
                                                                                        }
                                                        // The flag is cleared only after a completed pass,
                                                        // so the early returns above keep the layout
                                                        // pending.
                                                        m_needlayout = false;
                                                    }

    /**
     * The preferred size equals the minimum size; this button asks for no extra room.
     */
    public Dimension getPreferredSize() {
                                            return getMinimumSize();
                                         }
    /**
     * When layout is pending and the up image size is unknown, it first calls
     * AtImageHelper.waitForSize for that image, then lays out with the component font's metrics. A
     * null font passes null metrics, so the text is sized as empty. The reserved right width is
     * added back on top of the laid-out minimum.
     */
    public Dimension getMinimumSize()     {
                                            Dimension d = new Dimension();

                                            if (m_needlayout)   {
                                                                    if (m_image != null && (m_imagewidth == -1 || m_imageheight == -1))  {
                                                                                                                                            AtImageHelper.waitForSize(m_image, this);
                                                                                                                                        }
                        
                                                                    Font f = getFont();
                                                            layoutButton(f == null ? null : getFontMetrics(f));
                                                                }

                                            d.width = m_minwidth + (m_reserveRight);
                                            d.height = m_minheight;

                                            return d;
                                        }
    /**
     * Bezel colors indexed in draw order: 0 for the outer top and left lines, 1 for the outer
     * bottom and right lines, 3 for the inner bottom and right lines. The down set swaps light and
     * dark so the button looks sunken. Null entries are filled with the background color in
     * clientPaint before use.
     */
    private static final Color[]        upcolors = {Color.white, Color.black, null, Color.gray};
    private static final Color[]        dncolors = {Color.black, Color.white, Color.gray, null};


    /**
     * Paints in a fixed order. It lays out, fills the background unless transparent, and stops if
     * layout is still pending. Then it draws the image, the bezel, the text in a state-dependent
     * color, the focus rectangle, the design-time placeholder, and last the drawContents hook for
     * subclasses.
     */
    public void clientPaint(Graphics g, Rectangle r) {
                                                        Font font = getFont();
                                                        Color  original = getBackgroundColor();
                                                        // During a tracked press the preview state decides
                                                        // the pressed look, so the button shows pressed
                                                        // while the mouse is held inside.
                                                        boolean current = m_tracking ? m_temppushed : m_pushed;
                                                        
                                                        // A pressed bezeled button shifts its image and text
                                                        // by one pixel right and down, which looks like a
                                                        // sunken press.
                                                        int off = current && m_bezeled ? 1 : 0;
                                                        
                                                        g.setFont(font);
                                                        // The font is set on the Graphics first so layout
                                                        // uses the same metrics that drawString will use.
                                                        layoutButton(g.getFontMetrics());

                                                        Rectangle bounds = bounds();

                                                        if (!getTransparent())  {
                                                                                    g.setColor(original);
                                                                                    g.fillRect(0, 0, bounds.width, bounds.height);
                                                                                }
                                                        
                                                        // This check comes after the background fill, so an
                                                        // image of unknown size leaves a cleared button
                                                        // rather than stale pixels.
                                                        if (m_needlayout)   {
                                                                                return;
                                                                            }
                        
                                                        Image image = getImage();
                                                        if (null != image)        {
                                                                                    if (off != 0) g.drawImage(image, m_imageX+1, m_imageY+1, this);
                                                                                    else  g.drawImage(image, m_imageX, m_imageY, this);
                                                                                  }
                                                        
                                                        if (m_bezeled)       {
                                                                                   Color[] colors = current ? AgcButtonRaw.dncolors : AgcButtonRaw.upcolors;
                                                                                   // Fills the null slots with the current background
                                                                                   // before the colors are used.
                                                                                   AgcButtonRaw.dncolors[3] = AgcButtonRaw.upcolors[2] = original;

                                                                                   g.setColor(colors[0]);
                                                                                   // be careful not to overflow the graphics objects!
                                                                                   int width = bounds.width - 1 - m_reserveRight;
                                                                                   int height= bounds.height - 1;  
                                                                                   
                                                                                   
                                                                                   g.drawLine(0, 0, width, 0);   
                                                                                   g.drawLine(0, 0, 0, height);
                                                                                   g.setColor(colors[1]);
                                                                                   g.drawLine(0, height, width, height);   
                                                                                   g.drawLine(width, 0, width, height);
                                                                                   g.setColor(colors[2]);
                                                                                   g.setColor(original);
                                                                                   // The inner top and left lines are drawn in the
                                                                                   // background color.
                                                                                   g.drawLine(1, 1, width-1, 1);       // inside rect
                                                                                   g.drawLine(1, 1, 1, height-1);
                                                                                   // With upcolors, index 3 is gray; with dncolors it
                                                                                   // is the background set above.
                                                                                   g.setColor(colors[3]);
                                                                                   g.drawLine(1, height-1, width-1, height-1);
                                                                                   g.drawLine(width-1, 1, width-1, height-1);
                                                                                }
                        
                                                        if (m_text != null && m_text.length() != 0)   {
                                                            
                                                            // A disabled button uses the disabled text color,
                                                            // and the text background fill and hover color are
                                                            // skipped.
                                                            if (!displayEnabled())  {
                                                                                        g.setColor(m_disabledtextcolor);
                                                                                    }
                                                            else
                                                                {
                                                                    if (m_textbackgroundcolor != null)
                                                                    {       g.setColor(m_textbackgroundcolor);
                                                                            Rectangle textRect = getTextRect(bounds);
                                                                            g.fillRect(textRect.x, textRect.y, textRect.width, textRect.height);
                                                                    }                

                                                                    // The hover color applies only in the enabled
                                                                    // branch, and its null case falls back to white.
                                                                    if (m_hovering) {
                                                                                        if (m_hovertextcolor != null)   {
                                                                                                                                  g.setColor(m_hovertextcolor);
                                                                                                                             }
                                                                                        else                            {
                                                                                                                                  g.setColor(Color.white);
                                                                                                                        } }
                                                                    else    {
                                                                                g.setColor(m_textcolor);
                                                                            }
                                                            }

                                                            // The text moves by one pixel when the bezel offset
                                                            // applies, and also when a pressed button uses
                                                            // IMAGEPOSITION_BENEATH. Example: a pressed
                                                            // non-bezeled BENEATH button shifts its text while
                                                            // its image stays put.
                                                            if (off == 0 && (m_imageposition != IMAGEPOSITION_BENEATH || !current))   {
                                                                                                                                     g.drawString(m_text, m_textX, m_textY);
                                                                                                                                  }
                                                            else
                                                                {
                                                                    g.drawString(m_text, m_textX+1, m_textY+1);
                                                                }

                                                            if (!m_designmode)                       {
                                                                  // The focus rectangle is drawn around the text box
                                                                  // only, and only when text exists, so an image-only
                                                                  // button shows no focus outline here.
                                                                  if (AtHelper.getCurrentFocus() == this)    {
                                                                                                                        Rectangle textRect = getTextRect(bounds);
                                                                                                                        GC.drawFocusRect(g, textRect.x, textRect.y, textRect.width, textRect.height, 
                                                                                                                                    this, m_focusRectUsesHighlightColor);
                                                                                                                    }
                                                                                                     }

                                                        } // end of painting Text
                                                        if (m_designmode)    {
                                                                                // In design mode, a button with no image, no text
                                                                                // and no bezel is filled gray so it stays visible in
                                                                                // the designer.
                                                                                if (m_image == null && StringMisc.isEmpty(m_text)
                                                                                   && !m_bezeled)     {
                                                                                                        // If no image or text and not bezeled, paint self gray to show design-time dummy button
                                                                                                        g.setColor(Color.gray);
                                                                                                        g.fillRect(0,0,bounds.width,bounds.height);
                                                                                                       }

                                                        }
                                                        // Receives the same preview-aware pressed flag used
                                                        // for the image and bezel.
                                                        drawContents(g, current);
                                                     }

    /**
     * An empty hook called last in clientPaint, so a subclass can draw on top of everything above.
     */
    protected void drawContents(Graphics g, boolean current)    
    {
    }

        ///////////////////////////////////////////////////////////////////////////
        ////                AgcButtonRaw Data Members                          ///
        ///////////////////////////////////////////////////////////////////////////


    private final   Rectangle m_scratchRect = new Rectangle();

    private String      m_text;
    private Color       m_textcolor;
    private Color       m_hovertextcolor;
    private Color       m_disabledtextcolor;
    private Color       m_textbackgroundcolor;
    private int         m_reserveRight;
    /**
     * The committed pressed state. It is changed by mouse release, simulateClick and _setState,
     * and read by getState, getImage and getToolTipText.
     */
    private boolean     m_pushed;
    private int         m_buttontype;
    private boolean     m_designmode;
    private Image       m_image;
    private Image       m_pressedimage;
    private Image       m_hoverimage;
    private Image       m_disabledupimage;
    private Image       m_disableddownimage;
    /**
     * Cached gray copies of the up and down images built by makeDisabledImage. They are cleared
     * when the source image changes.
     */
    private Image       m_filteredupimage;
    private Image       m_filtereddownimage;
    private int         m_imageposition;

    private boolean     m_bezeled;
    private boolean     m_hover;

    private    Window        m_toplevelwindow;

    /**
     * Passed to GC.drawFocusRect when the focus rectangle is drawn.
     */
    private     boolean       m_focusRectUsesHighlightColor;

    /**
     * Builds a box around the text: 2 pixels left of it, from ascent+1 above the baseline to 3
     * pixels below it, and clipped to the bounds. Example: textX 19, textY 19, ascent 12, width 40
     * in 100x30 bounds gives x 17, y 6, width 44, height 16. The same m_scratchRect is returned on
     * every call, so the caller must use it before calling again.
     */
    private Rectangle getTextRect(Rectangle dim)
        {
            m_scratchRect.x = Math.max(m_textX - 2, 0);
            m_scratchRect.y = Math.max(m_textY - m_textascent - 1, 0);
            m_scratchRect.width = Math.min(m_textX + m_textwidth + 2, dim.width) - m_scratchRect.x;
            m_scratchRect.height = Math.min(m_textY + 3, dim.height) - m_scratchRect.y;
            return m_scratchRect;
        }

    private void invalidateButton()     
        {
            // The repaint is not drawn here; the component is reported to AtHelper as a damaged
            // area. Press and hover feedback use paintNow instead.
            AtHelper.addDamageRect(this);
        }


    // Sign off on the button press event
    protected void mousePressed( int clicks )
        {
            // A double click fires its event and returns before the enabled check, so it is
            // reported even when the button is disabled. A single press starts tracking and, after
            // the preview repaint, also fires a POPUP event whatever mouse button was used. The
            // return values of buttonPopup and buttonDoubleClick are ignored.
            if ( clicks == 2 )
            {
                buttonDoubleClick();
                return;
            }
            
            // A disabled button neither takes focus nor tracks a press.
            if ( !isEnabled() ) return;
            
            requestFocus();
            // A pressed radio button ignores further presses; it only repaints and starts no
            // tracking.
            if (m_buttontype == BT_RADIO && m_pushed )   {
                                                         invalidateButton();  // Can't uncheck a radio button!
                                                         return;
                                                        }
            // The preview shows the opposite of the committed state. For a push button m_pushed is
            // false, so it previews pressed.
            m_temppushed = !m_pushed;
            m_tracking = true;
            m_wasinside = true;

            // The preview is repainted through paintNow rather than the damage queue used by
            // invalidateButton.
            paintNow(null);

            // Allow the user to display a popup
            if ( clicks == 1 ) 
                buttonPopup();        // Popup menu behavior
        }    

    /**
     * While tracking, the preview follows the pointer. Inside, it shows the flipped state;
     * outside, the committed state. Example: on an unpressed toggle, dragging out shows unpressed
     * and dragging back in shows pressed.
     */
    private void mouseDragged(int x, int y)    {
                                                    if (m_tracking)       {
                                                                                boolean isinside = inside(x, y);
                                                                                // A repaint is queued only when the pointer crosses
                                                                                // the border, not on every drag step.
                                                                                if (isinside != m_wasinside)      {
                                                                                                                        m_temppushed = isinside ? !m_pushed : m_pushed;
                                                                                                                        invalidateButton();
                                                                                                                  }
                                                                                m_wasinside = isinside;
                                                                            }
                                               }
    /**
     * A click commits only if a press was tracked and the release is inside. A push button returns
     * to unpressed; every other type flips. Tracking is cleared on every release, so a release
     * outside cancels the click with no event.
     */
    private void mouseReleased(int x, int y)  {
                                                    if (m_tracking && inside(x, y))   {
                                                                                         if (m_buttontype == BT_PUSH)   m_pushed = false;
                                                                                         else                           m_pushed = !m_pushed;
                                                                                     
                                                                                     // For a push button the preview was pressed and the
                                                                                     // committed state is unpressed, so it repaints. For
                                                                                     // a toggle the preview already shows the new state,
                                                                                     // so no repaint is needed.
                                                                                     if (m_temppushed != m_pushed)      invalidateButton();
                                                                                     buttonPushed (m_arg);
                                                                                      }

                                                    m_tracking = false;
                                              }
    /**
     * Hover applies only in hover mode. The inside check and the m_hovering flag make the first
     * entry repaint once; later calls do nothing until the pointer exits.
     */
    private void mouseEntered(int x, int y)   {
                                                    if (! m_hover)  return;
                                                    if (! m_hovering && inside(x, y))
                                                    {    
                                                        m_hovering = true;
                                                        paintNow(null);
                                                    }
                                              }
    /**
     * Moves run the same logic as entering, so hover also starts for a pointer already inside, for
     * example after hover mode was turned on.
     */
    private void mouseMoved(int x, int y)     {
                                                  mouseEntered(x, y);
                                              }
    
    /**
     * Ends hover and repaints once. It does nothing when hover mode is off.
     */
    private void mouseExited()      {
                                        if (! m_hover)          return;
                                        if (m_hovering)         {
                                                                    m_hovering = false;
                                                                    paintNow(null);
                                                                }
                                    }
                                    // Main internal function to invert state if not a PUSH_BUTTON
                                    public void simulateClick()
                                    {
                                        // The keyboard click path. It has no tracking preview and
                                        // no inside check. A pressed radio button stays pressed,
                                        // any other non-push type flips, and a push button stays
                                        // unpressed, so it shows no pressed frame.
                                        if (m_buttontype == BT_RADIO && m_pushed )   {
                                                                                         invalidateButton();  // Can't uncheck a radio button!
                                                                                         return;
                                                                                     }
                                        if ( m_buttontype != AgcButtonRaw.BT_PUSH )
                                            m_pushed = ! m_pushed;  // Give it a tap
                                        invalidateButton();
                                        
                                        buttonPushed(m_arg);
                                     }

    /**
     * The common click notification, run after m_pushed is committed. It calls the stateWasChanged
     * hook, syncs m_value to the checked or unchecked value (reason 1), fires an ActionEvent with
     * the button text, fires PUSHED with {arg, userData}, and posts the Atlas command if one is
     * set. For a push button the state is false each time, so the value stays unchecked and no
     * value-change event fires.
     */
    protected void buttonPushed(Object arg)     {
                                                        stateWasChanged (m_pushed);
                                                        // Fire the value change for the new pushed state
                                                        int reason = 1;
                                                        // The value change event fires only when the new
                                                        // state's value differs from m_value. Because
                                                        // tracking is already cleared and the state is
                                                        // unchanged, the _setState call inside queues no
                                                        // repaint.
                                                        setStateAndValue( getState(), (getState() ? m_checkedvalue : m_uncheckedvalue), reason);
                                                              
                                                        fireActionEvent(null);
                                                        fireButtonEvent(PUSHED,new Object[] {arg,m_userData} );
                                                        if ( m_atcommandcode != 0  )
                                                            AtHelper.postAtCommand(m_atcommandcode, arg);
                                                }
    /**
     * Fires POPUP with the button argument. The false result is not used by mousePressed.
     */
    protected boolean buttonPopup()     {
                                                fireButtonEvent(POPUP, m_arg);
                                                return false;
                                        }
    /**
     * Fires DOUBLE_CLICK with the button argument. Like buttonPopup, its result is ignored by
     * mousePressed.
     */
    protected boolean buttonDoubleClick()  {
                                               fireButtonEvent(DOUBLE_CLICK, m_arg);
                                               return true;
                                           }

    /**
     * The value 0 means no command: no registration and no command is posted on click.
     */
    private int m_atcommandcode;  // Atlas command code for this button
    /**
     * The old code is unregistered before switching, so the manager never holds two codes for one
     * button. A new code is registered at once only if the button is already displayable;
     * otherwise addNotify registers it later.
     */
    public void setAtCommandCode(int command)
    {
        if ( m_atcommandcode != 0 )
            AtCommandStateMgr.unregister(this, this, m_atcommandcode);
        m_atcommandcode = command;
        if ( m_atcommandcode != 0 && isDisplayable() )
            AtCommandStateMgr.register(this, this, m_atcommandcode);
    }
    public int getAtCommandCode()
    {
        return m_atcommandcode;
    }
                                
    // Focusable only outside design mode
    public boolean isFocusTraversable()    
    {
        // In design mode the button is skipped by focus traversal.
        return !m_designmode;
    }
    
    public void setFocusRectUsesHighlightColor(boolean s)
    {  
        m_focusRectUsesHighlightColor = s; 
    }
    
    // User data
    public void setUserData(Object userData) {
                                            m_userData = userData;}
    public Object getUserData() {return m_userData;}
    /**
     * The defaults make the button's value a Boolean that follows its state.
     */
    protected    Object         m_checkedvalue      = Boolean.TRUE, 
                                m_uncheckedvalue    = Boolean.FALSE;
    /**
     * Starts at the unchecked default to match the initial unpressed state.
     */
    private      Object         m_value             = Boolean.FALSE;
    private      int            m_textwidth;  // Width of text, in pixels
    private      int            m_textascent;
    /**
     * Starts true so the first paint or size query lays out.
     */
    private      boolean        m_needlayout = true;
    /**
     * -1 means the size is unknown. Width is set to -1 in the constructor and height here, and
     * setUpImage resets both.
     */
    private     int             m_imagewidth;
    private     int             m_imageheight = -1;
    private     int             m_imageX, m_imageY;
    private     int             m_textX, m_textY;
    private     Rectangle       m_focusrect;
    private     int             m_minwidth, m_minheight;
    private     boolean         m_hovering;
    /**
     * m_tracking is true between a press and its release. m_temppushed holds the previewed state,
     * and m_wasinside records whether the last drag point was inside, so a repaint happens only on
     * crossing the border.
     */
    private     boolean         m_tracking;
    private     boolean         m_wasinside;
    private     boolean         m_temppushed;
    private     String          m_buttongroup;
    private     Object          m_userData;  
    /**
     * The gap in pixels between image and text, applied only when both an up image and text exist.
     */
    private static final int    SPACING = 3;    
}
