package com.syrorio.rt.form;

import com.syrorio.rt.atlas.AtWindow;
import com.syrorio.rt.util.AgiMessageDisplay;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.WindowEvent;

/**
  * Popup window.
  */
public class PvPopupWindow extends AtWindow implements AgiPopupMgr, AgiPopupWindow
{
    //
    //   Constructors
    //

    /**
     * Create a popup window with the specified Frame as an owner window
     * and with the specified popup.
     *
     * @param  owner  parent component for the popup.
     * @param  ownerWindow  parenting AWT window.
     * @param  popup  the popup shown in this window.
     * @param  messageDisplay  where messages are displayed.
     */
    public PvPopupWindow (Component owner, Frame ownerWindow, AgiPopup popup,
                          AgiMessageDisplay messageDisplay)
    {
        super (ownerWindow);
        m_helper = new PvPopupHelper (this, owner, null, popup, messageDisplay);
        // Window events must be enabled explicitly, because no window listener is registered and
        // processWindowEvent would otherwise never see WINDOW_CLOSED.
        enableEvents (AWTEvent.WINDOW_EVENT_MASK);
    }

    /**
     * Create a popup window with the specified Dialog as an owner window
     * and with the specified popup.
     *
     * @param  owner  parent component for the popup.
     * @param  ownerWindow  parenting AWT window.
     * @param  popup  the popup shown in this window.
     * @param  messageDisplay  where messages are displayed.
     */
    public PvPopupWindow (Component owner, Dialog ownerWindow, AgiPopup popup,
                          AgiMessageDisplay messageDisplay)
    {
        super (ownerWindow);
        m_helper = new PvPopupHelper (this, owner, null, popup, messageDisplay);
        enableEvents (AWTEvent.WINDOW_EVENT_MASK);
    }


    //
    //   Implementation of event processing.
    //

    /**
      * Notification of window events.
      */
    public void processWindowEvent (WindowEvent evt)
    {
        //
        //   Forward to base class.
        //
        super.processWindowEvent (evt);

        //
        //   If notification of dispose, perform cleanup here.
        //
        if (evt.getID() == WindowEvent.WINDOW_CLOSED)
        {
            Component popupcomponent = m_helper.getPopupComponent();
            if (popupcomponent != null)
            {
                // The component is removed only while this window still parents it; if it has been
                // moved to another container it is left where it is.
                if (popupcomponent.getParent() == this)
                    remove (popupcomponent);
            }
            
            if (popupcomponent != null)
            {
                m_helper.clearPopupComponent();
                // The popup event is fired only after the component is cleared, and only when a
                // component was still present, so a second WINDOW_CLOSED finds it null and does
                // not fire the result twice.
                m_helper.getPopup().firePopupEvent (m_resultid, m_resultarg);
            }
        }
    }


    //
    //   Interface AgiPopupMgr
    //

    /**
      * Notification from popup that composite sub dialog is starting.
      */
    public void beginSubDialog()
    {
        m_helper.beginSubDialog();
    }

    /**
      * Notification from popup that composite sub dialog ending.
      */
    public void endSubDialog()
    {
        m_helper.endSubDialog();
    }


    //
    //   Interface AgiPopupWindow
    //

    /**
      * Set the scrolling capabilities of the popup window.
      *
      * @param  vertical  true to enable vertical scrolling.
      * @param  horizontal  true to enable horizontal scrolling.
      */
    public void setScrolling (boolean vertical, boolean horizontal)
    {
        m_helper.setScrolling (vertical, horizontal);
    }

    /**
      * Notification from popup component that cancel has been requested.
      */
    public void popupCancelled()
    {
        disengage (0, null);
    }

    /**
      * Notification from popup component that OK has been requested.
      *
      * @param  arg additional information about operation
      */
    public void popupAccepted (Object arg)
    {
        // Result id 2 marks acceptance; cancel passes 0, which is also the value reported if the
        // window closes without either call.
        disengage (2, arg);
    }


    //
    //   Implementation
    //

    /**
      * Engage the popup.
      */
    public void engage (int direction)
    {
        // The helper must be engaged before show() so that the window is already laid out for the
        // given direction when it first appears.
        m_helper.engage (direction);
    
        //
        //   Show the popup.
        //
        show();
        // Focus is requested only after show(), because a component in a window that is not yet
        // displayed cannot take focus. This assumes the helper's engage() has set a popup
        // component; otherwise this throws.
        m_helper.getPopupComponent().requestFocus();
        toFront();
    }

    /**
      * Perform popup disengagement.
      */
    private void disengage (int id, Object arg)
    {
        //
        //   Perform complete the disengage processing and update our return result.
        //
        m_helper.disengage();
        // The result is stored before dispose() so that processWindowEvent, which runs on
        // WINDOW_CLOSED, fires the popup event with these values rather than the defaults.
        m_resultid = id;
        m_resultarg = arg;
        
        //
        //   Goodbye!
        //
        dispose();
    }


    //
    //   Data
    //

    /**
      * Helper object.
      */
    private PvPopupHelper m_helper;

    /**
      * Result of popup processing.
      */
    private int m_resultid = 0;

    /**
      * Additional data associated with result of popup processing.
      */
    private Object m_resultarg;

}
