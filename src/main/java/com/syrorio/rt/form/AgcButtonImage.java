package com.syrorio.rt.form;

import java.awt.Color;
import java.awt.Image;

/**
 * A PushButton Control with an image and text displayed on it.
 */
public class AgcButtonImage extends AgcButtonRaw
{
    /**
     * Default constructor.
     */
    public AgcButtonImage() {
        setTransparent( true );
        // The gray background is kept even though the button is transparent.
        setBackground( Color.gray );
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
     * @param upimage Up Image.
     * @param downimage Down Image (what is painted when the button is pressed.)
     * @param position Position of the image.
     */
    public AgcButtonImage(   String name, int identifier, int x, int y, int width, int height,
                        int mode, String buttontext, Image upimage, Image downimage, int position ) {
        this( name, identifier, x, y, width, height,
              mode, buttontext, upimage, downimage, null, position ); //No hover image.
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
     * @param upimage Up Image.
     * @param downimage Down Image (what is painted when the button is pressed.)
     * @param hoverimage Image displayed when the Mouse Cursor moves over the Button.
     * @param position Position of the image.
     */
    public AgcButtonImage(   String name, int identifier, int x, int y, int width, int height,
                        int mode, String buttontext, Image upimage, Image downimage, Image hoverimage,
                        int position ) {
        // The identifier is stored here and is not passed to init.
        super.init( name, x, y, width, height, mode );
        setText( buttontext );
        setUpImage( upimage );
        setDownImage( downimage );
        setHoverImage( hoverimage );
        setImagePosition( position );

        m_identifier = identifier;
    }

    /**
     * Returns the Id of the Control.
     *
     * @return Control Identifier.
     */
    public int getIdentifier( ) {
        return( m_identifier );
    }

    /**
     * Sets the Id of the Control.
     *
     * @param identifier Control Identifier.
     */
    public void setIdentifier( int identifier ) {
        m_identifier = identifier;
    }

    private int m_identifier;
}
