/*
 * Prints selected AWT events to standard output when registered as an AWTEventListener. The
 * constructor reads a bit mask once into five category switches and announces each enabled
 * category. eventDispatched sorts each event by id into a category and prints it only if that
 * switch is on. getDebugFlag reports the switch for a given bit.
 */
package com.syrorio.rt.atlas;

import java.awt.AWTEvent;
import java.awt.event.AWTEventListener;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

/**
 * The PvAWTListener class is an AWTEventListener that prints AWT events
 * for debugging purposes.
 */
class PvAWTListener implements AWTEventListener 
    {
    /**
     * Bit 8 is mouse, 0x80 focus, 2 window, 1 key and 0x200 other. Any mix may be set, and each
     * unset bit leaves its switch false.
     */
    public PvAWTListener(int flags)
        { 
        // mouse flag
        if (0 != (flags & 8))
            { 
            System.out.println("[Log Mouse Messages]");
            m_mouse = true;
            }

        // focus flag
        if (0 != (flags & 0x80))
            { 
            System.out.println("[Log Focus Messages]");
            m_focus = true;
            }

        // window flag
        if (0 != (flags & 2))
            { 
            System.out.println("[Log Window Event Messages]");
            m_window = true;
            }

        // key flag
        if (0 != (flags & 1))
            { 
            System.out.println("[Log Key Event Messages]");
            m_key = true;
            }

        // other flag
        if (0 != (flags & 0x200))
            { 
            System.out.println("[Log Other Event Messages]");
            m_other = true;
            }
        }


    public void eventDispatched(AWTEvent awtevent)
        {
        boolean logit = false;

        switch (awtevent.getID())
            {
            case WindowEvent.WINDOW_OPENED:     case WindowEvent.WINDOW_CLOSING: 
            case WindowEvent.WINDOW_CLOSED:     case WindowEvent.WINDOW_ICONIFIED: 
            case WindowEvent.WINDOW_DEICONIFIED: case WindowEvent.WINDOW_ACTIVATED: 
            case WindowEvent.WINDOW_DEACTIVATED:
                logit = m_window;
                break;  

            case FocusEvent.FOCUS_GAINED:   case FocusEvent.FOCUS_LOST:
                logit = m_focus;
                break;

            case KeyEvent.KEY_PRESSED:   case KeyEvent.KEY_RELEASED:  case KeyEvent.KEY_TYPED:
                logit = m_key;
                break;

            case MouseEvent.MOUSE_PRESSED:   
            case MouseEvent.MOUSE_RELEASED:   
            case MouseEvent.MOUSE_CLICKED:   
            case MouseEvent.MOUSE_ENTERED:
            case MouseEvent.MOUSE_EXITED:
                // Button and enter/exit events print if either the mouse or the other switch is
                // on, while the motion events below need the mouse switch.
                logit = m_mouse | m_other;            
                break;

            case MouseEvent.MOUSE_MOVED:   
            case MouseEvent.MOUSE_DRAGGED:
                logit = m_mouse;            
                break;

             default:
                // Any id not matched above, including window event ids not listed, falls under the
                // other switch.
                logit = m_other;
                break;
            }
        
        // The printed text drops the first 15 characters of the event's toString output.
        if (logit)
            System.out.println((awtevent.toString()).substring(15));
        }


    boolean getDebugFlag(int flag)
        {
        // Bits are tested in a fixed order (mouse, focus, key, window, other), and the first set
        // bit decides. A flag of 0x88 returns the mouse switch, and a flag with none of these bits
        // returns false.
        if ((flag & 8) != 0)
            return m_mouse;
        else if ((flag & 0x80) != 0)
            return m_focus;
        else if ((flag & 1) != 0)
            return m_key;
        else if ((flag & 2) != 0)
            return m_window;
        else if ((flag & 0x200) != 0)
            return m_other;
        else
            return false;
        }


    /**
     * Category switches, set only by the constructor and false unless their bit was given.
     */
    private boolean m_mouse;
    private boolean m_focus;
    private boolean m_key;
    private boolean m_window;
    private boolean m_other;
    }
