package com.syrorio.rt.form;

import com.syrorio.rt.gui.GC;

/**
 * A check box (usually transparent).
 */
public class AgcButtonCheck extends AgcButtonRaw {
    public static final int MODE_RUN         = 0;
    public static final int MODE_DESIGN      = 1;

    public static final int STYLE_OPAQUE      = 0;
    public static final int STYLE_TRANSPARENT = 2;

    /**
     * Default constructor.
     */
    public AgcButtonCheck() {
        // Makes this a toggle button, and the up, down and both disabled images are taken from GC.
        setToggle();
        setTransparent( true );
        setUpImage( GC.getImage(6) );
        setDownImage( GC.getImage(5) );
        setDisabledUpImage( GC.getImage(8) );
        setDisabledDownImage( GC.getImage(7) );
    }

    /**
     * Convenience constructor. Creates and initializes a Button Control.
     *
     * @param name Name of the Control
     * @param identifier Identifier of the Control.
     * @param x Horizontal (X) offset of upper left corner of the Control.
     * @param y Vertical (Y) offset of upper left corner of the Control.
     * @param width Width of the Control.
     * @param height Height of the Control.
     * @param mode Option flags of the Control.
     * @param buttontext Button Text.
     */
    public AgcButtonCheck(String name, int identifier, int x, int y, int width, int height, int mode, String buttontext) {
        this();
        // Flag 8 is always added to the caller's mode.
        super.init( name, x, y, width, height, mode | 8 );
        setText( buttontext );
    }

    /**
     * Help information for the Control.
     */
    public String getHelpInfo() {
        return( m_helpString );
    }
    public void setHelpInfo( String helpinfo ) {
        m_helpString = helpinfo;
    }

    private String m_helpString;
}
