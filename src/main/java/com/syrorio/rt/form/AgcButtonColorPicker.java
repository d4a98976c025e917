package com.syrorio.rt.form;

import com.syrorio.rt.event.AgiButtonListener;
import com.syrorio.rt.event.AgiPickerListener;
import com.syrorio.rt.event.AgiPopupListener;
import com.syrorio.rt.event.AgoEvent;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.util.AGC;
import com.syrorio.rt.util.AgiMessageDisplay;
import com.syrorio.rt.util.AgiTabstopHandler;
import com.syrorio.rt.util.Misc;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
 * A Button with a pop-up window for color picking.
 */
public class AgcButtonColorPicker extends PvBasePanel
                                  implements AgiPopupListener, AgiButtonListener, AgiTabstopHandler {

    /**
     * Static method for specifying custom colors.
     *
     * @param customcolors A Color array where each element is a custom color. This method allows
     * the designer to set a set of custom colors and initialize all new color pickers with this set.
     */
    public static void setCustomColors( Color[] customcolors ) {
        // Calling this indicates intentions to display the custom color editing components.
        m_showCustomColors = true;
        if (customcolors != null) {
            m_customColors = new Color[16];
            // At most 16 colors are copied; any remaining slots are white, as painting needs a color.
            java.util.Arrays.fill(m_customColors, Color.white);
            System.arraycopy(customcolors, 0, m_customColors, 0, Math.min(customcolors.length, 16));
        }
    }

    /**
     * Static method gets currently defined custom colors.
     *
     * @return A Color array where each element is a custom color, taken from the
     * shared PvColorPickerPanel if one exists.
     */
    public static Color[] getCustomColors() {
        // When the shared panel exists, its colors replace the stored copy.
        if (m_popup != null)
            m_customColors = m_popup.getCustomColors();
        return m_customColors;
    }

    /**
     * Default constructor.
     */
    public AgcButtonColorPicker() {
        super();

        // Creates the panel shared by all pickers if none exists yet.
        this.createPopup();

        m_colorWell = new AgcColorWell();
        m_button = new AgcButtonArrow(AgcButtonArrow.DOWN, false);

        add(m_colorWell);
        add(m_button);
        m_button.addAgiButtonListener(this);
        layout();
    }

    /**
     * Convenience constructor. Creates and initializes a ColorPicker Button Control.
     *
     * @param name Name of the Control
     * @param x Horizontal (X) offset of upper left corner of the Control.
     * @param y Vertical (Y) offset of upper left corner of the Control.
     * @param width Width of the Control.
     * @param height Height of the Control.
     * @param initialvalue Color initial value.
     */
    public AgcButtonColorPicker(String name, int x, int y, int width, int height, Color initialvalue) {
        this();
        super.init( name, x, y, width, height );
        setColor( initialvalue );
    }

    private AgoPickerSupport m_pickersupport = new AgoPickerSupport( this );

    public void addAgiPickerListener(AgiPickerListener action) {
        m_pickersupport.addPickerListener(action);
    }
    public void removeAgiPickerListener(AgiPickerListener action) {
        m_pickersupport.removePickerListener(action);
    }


   /**
    * Positions the color well and the arrow button with setBounds().
    */
    public void layout()
    {
        if ((m_colorWell != null) &&
            (m_button != null))
        {
            Rectangle r = getBounds();
            // For example, width 100 gives min(12, 40) = 12 and width 20 gives min(12, 8) = 8.
            int buttonWidth = (int)Math.min(12, r.width * 0.4);
            // Leaves a 3-pixel inset for the border drawn by clientPaint.
            m_colorWell.setBounds(3, 3, r.width - buttonWidth - 6, r.height - 7);
            m_button.setBounds(r.width - buttonWidth, 1, buttonWidth, r.height - 2);
        }
    }


    /**
     * clientPaint() overrides PvBasePanel to add a 3-dimensional border
     */
    public void clientPaint(Graphics g, Rectangle damagerect){
        Rectangle b = getBounds();
        // Uses the same width formula as layout(), so the border stops at the button.
        int buttonWidth = (int)Math.min(12, b.width * 0.4);

        GC.drawInsetRect(g, 0, 0, b.width - buttonWidth - 1, b.height - 2);
    }

    public boolean isFocusTraversable() {
        // Neither the panel nor its children (see getTabOrder) take keyboard focus.
        return( false );
    }


// IMPLEMENT AgiTabstopHandler

    private static Component g_nochildren[] = new Component[0];
    public Component[] getTabOrder() {
        return( g_nochildren );
    }


    private AgcButtonArrow m_button;
    private AgcColorWell m_colorWell;
    private Color m_color;

    private AgiPopupWindow m_popupwindow;
    private AgiMessageDisplay m_messageDisplay;
    private long m_time;

    /**
     * Sets the Color to display in the well.
     */
    public void setColor(Color color) {
        // The well is repainted only on a real change; Misc.equals is used because either color
        // may be null.
        if ( !Misc.equals(color,m_color) ) {
            m_color = color;
            m_colorWell.setColor(color);
        }
    }

    /**
     * Gets the Color of the well.
     */
    public Color getColor() {
        return m_color;
    }

    /**
     * Sets the AgiMessageDisplay used when the color picker popup is shown.
     */
    public void setMessageDisplay(AgiMessageDisplay messageDisplay)
    {
        m_messageDisplay = messageDisplay;
    }

    public void setEnabled(boolean state) {
        m_button.setEnabled(state);
        m_colorWell.setEnabled(state);
        super.setEnabled(state);
    }

    /**
     * Indicates that this Control wants to be 20 pixels high.
     */
    public Dimension getPreferredSize() {
        return( new Dimension(-1, 20) );
    }

    /**
     * Engages the popup if it is not already showing.
     */
    protected boolean buttonPopup()
    {
        if ( m_popupwindow == null )
            engagePopup();
        return true;
    }
    private void engagePopup() {
        //--- Ignore requests within 50ms of the last disengage.
        if ( System.currentTimeMillis() - m_time < 50 )
            return;

        // The panel is shared between pickers, so it is not engaged while another picker has it
        // open.
        if (    m_popup != null &&
                !m_popup.isEngaged()    ) {

            m_popup.addAgiPopupListener( this );
            m_popup.setColor( getColor() );
            m_popupwindow = PvPopupHelper.getPopupWindow( this, m_popup, m_messageDisplay );
            m_popupwindow.engage(0);
        }
    }
    private void disengagePopup() {
        m_popupwindow = null;
        // The listener is removed because the next picker to use the shared panel adds its own.
        m_popup.removeAgiPopupListener( this );
        m_time = System.currentTimeMillis();
    }



// IMPLEMENT AgiPopupListener

// ACCEPT and CANCEL disengage the popup.
    public void popupSelectionChanged(AgoEvent event) {
        m_pickersupport.forwardPopupEvent(event);
    }
    public void popupSelectionAccepted(AgoEvent event) {
        // Disengages before setColor, so the well is updated after the popup is closed.
        disengagePopup();
        setColor((Color)event.getArgument());
        m_pickersupport.forwardPopupEvent(event);
    }
    public void popupCancelled(AgoEvent event) {
        disengagePopup();
    }
    public void buttonPushed(AgoEvent event) {
    }

// IMPLEMENT AgiButtonListener.

    /**
     * Opens the popup, or cancels it if it is already showing.
     */
    public void buttonPopupTrigger(AgoEvent event) {
        if ( m_popupwindow == null )
            engagePopup();
        else {
            // The window is cancelled first, then this picker's state is cleared.
            m_popupwindow.popupCancelled();
            disengagePopup();
        }
    }
    public void buttonDoubleClick(AgoEvent event) {
    }



// Forwards key events to the popup while it is showing.
    public boolean keyDown(Event event, int keycode) {
        // Keys go to the popup only while it is open.
        if ( m_popupwindow != null && m_popup != null )
            return( m_popup.keyDown(event, keycode) );

        return( false );
    }

    private static PvColorPickerPanel m_popup;
    private static boolean m_showCustomColors;
    private static Color[] m_customColors;
    //--- If the popup is not initialized, initialize it
    private void createPopup()
    {
        try
        {
            // Failure leaves m_popup null, and the picker then never opens.
            if (m_popup == null)
            {
                // The custom color settings at the time of the first construction are used for
                // every later picker.
                m_popup = new PvColorPickerPanel(m_showCustomColors, m_customColors);
            }
        }
        catch(Exception e)
        {
            // Not much we can do here.
            AGC.printStackTrace(e);
        }
    }

    /**
     * Gets the component's internal Button Component.
     *
     * @return Returns the Button Component.
     */
    protected AgcButtonArrow _getButton() {
        return( m_button );
    }
}
