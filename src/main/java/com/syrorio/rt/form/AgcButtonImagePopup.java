package com.syrorio.rt.form;

import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.event.AgiPickerListener;
import com.syrorio.rt.event.AgiPopupListener;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.util.AgiMessageDisplay;

import java.awt.Component;
import java.awt.Image;

/**
 * An image button that opens an AgiPopup and forwards the popup's events to picker listeners.
 */
public class AgcButtonImagePopup extends AgcButtonImage implements AgiPopupListener {

    /**
     * Default constructor.
     */
    public AgcButtonImagePopup() {
        m_direction = 0;
    }

    /**
     * Convenience constructor. Creates and initializes an Image Button with Popup.
     *
     * @param name Name of the Control
     * @param identifier Identifier of the Control.
     * @param x Horizontal (X) offset of upper left corner of the Control.
     * @param y Vertical (Y) offset of upper left corner of the Control.
     * @param width Width of the Control.
     * @param height Height of the Control.
     * @param mode Option flags of the Control.
     * @param buttontext Button Text.
     * @param upimage Up Image.
     * @param downimage Down Image (what is painted when the button is pressed.)
     * @param position Position of the image.
     * @param popup Popup object
     * @param direction Direction in which the popup is engaged.
     */
    public AgcButtonImagePopup(String name, int identifier, int x, int y, int width, int height,
                          int mode, String buttontext, Image upimage, Image downimage, int position,
                          AgiPopup popup, int direction) {
        super( name, identifier,  x,  y,  width,  height,
               mode,  buttontext,  upimage,  downimage, position );
        setPopup( popup );
        m_direction = direction;
    }


    /**
     * Remembers the focused component in this window so it can be restored when the popup closes.
     */
    protected void mousePressed( int clickcount ) {
        // Focus from another window is not restored, since requesting it could move focus across
        // windows.
        m_previousfocus = AtHelper.getCurrentFocus();
        if ( m_previousfocus != null && !AtHelper.inSameWindow(this, m_previousfocus) )
            m_previousfocus = null;

        super.mousePressed( clickcount );
    }


    /**
     * Popup Picker Support.
     */
    private AgoPickerSupport m_pickersupport = new AgoPickerSupport( this );

    public void addAgiPickerListener(AgiPickerListener action) {
        m_pickersupport.addPickerListener(action);
    }
    public void removeAgiPickerListener(AgiPickerListener action) {
        m_pickersupport.removePickerListener(action);
    }


    /**
     * Popup shown by this button.
     */
    public AgiPopup getPopup() {
        return( m_popup );
    }
    public void setPopup( AgiPopup popup ) {
        // The listener comes off the old popup first, so it no longer reports to this button.
        if ( m_popup != null )
            m_popup.removeAgiPopupListener( this );

        m_popup = popup;
        if ( popup != null )
            m_popup.addAgiPopupListener( this );
    }

    public void setMessageDisplay(AgiMessageDisplay messageDisplay) {
        m_messageDisplay = messageDisplay;
    }


    /**
     * Opens the popup, or cancels it if it is already showing.
     */
    public boolean buttonPopup() {
        if ( m_popupwindow == null )
            engagePopup();
        else {
            m_popupwindow.popupCancelled();
            disengagePopup();
        }
        return true;
    }
    private void engagePopup() {
        //--- Ignore requests within 50ms of the last disengage.
        if ( System.currentTimeMillis() - m_time < 50 )
            return;

        if ( m_popup != null ) {
            m_popupwindow = PvPopupHelper.getPopupWindow( getComponent(), m_popup, m_messageDisplay );
            m_popupwindow.engage( m_direction );
        }
    }
    private void disengagePopup() {
        m_popupwindow = null;
        m_time = System.currentTimeMillis();
    }


// IMPLEMENT AgiPopupListener

// ACCEPT and CANCEL disengage the popup.
    public void popupSelectionChanged(AgoEvent event) {
        // Resets the button's state on a selection change, before the event is passed on.
        _setState(false,1);
        m_pickersupport.forwardPopupEvent(event);
    }
    public void popupSelectionAccepted(AgoEvent event) {
        // Focus is restored before the event is passed on, so listeners see the original component
        // focused.
        if ( m_previousfocus != null ) {
            m_previousfocus.requestFocus();
            m_previousfocus = null;
        }

        m_pickersupport.forwardPopupEvent(event);

        if ( m_popupwindow != null )
            disengagePopup();
    }
    public void popupCancelled(AgoEvent event) {
        if ( m_previousfocus != null ) {
            m_previousfocus.requestFocus();
            m_previousfocus = null;
        }

        if ( m_popupwindow != null )
            disengagePopup();
    }


    protected void buttonPushed( Object value )
    {
        // Does nothing.
    }

    public void setDirection( int direction ) {
        m_direction = direction;
    }

    private AgiPopup m_popup;
    private AgiPopupWindow m_popupwindow;
    private AgiMessageDisplay m_messageDisplay;

    private int m_direction;
    private long m_time;
    private Component m_previousfocus;
}
