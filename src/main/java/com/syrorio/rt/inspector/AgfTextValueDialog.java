/*
 * Provides the popup editor for text: a large text area with OK and Cancel buttons, where OK
 * closes the dialog with the area's text and Cancel closes it with null. init fills the area from
 * the initial value, which must be a String or null. Button style and placement depend on whether
 * AgsSubprogram.getEnvironment() returns 3. In that case image buttons are laid out right-aligned
 * on a bar along the bottom edge; otherwise text buttons go at fixed positions.
 */
package com.syrorio.rt.inspector;

import com.syrorio.rt.application.AgsSubprogram;
import com.syrorio.rt.form.AgcButtonImage;
import com.syrorio.rt.form.AgcButtonText;
import com.syrorio.rt.form.AgcRectangle;
import com.syrorio.rt.form.AgcTextArea;
import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.gui.PvFontInstance;
import com.syrorio.rt.util.AGC;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Dialog to edit a text value
 */
public class AgfTextValueDialog extends PropertyValueEditor implements ActionListener {

	/**
	 * Font for the plain text buttons; the next font is the larger bold one for the image buttons.
	 */
	static private final PvFontInstance BUTTON_FONT = GC.getFontManager().create(new AgoFontIdentifier("Helvetica",Font.PLAIN,12));
	static private final PvFontInstance DES_BUTTON_FONT = GC.getFontManager().create(new AgoFontIdentifier("Helvetica",Font.BOLD,16));
	/**
	 * Height of the bottom bar and of the image buttons on it.
	 */
	private static final int BUTTON_HEIGHT = 21;
	/**
	 * Space added to each image button's text width when stepping left; 12 pixels of it go to the
	 * button's own width, leaving an 8-pixel gap.
	 */
	private static final int SPACING = 20;

    public Component  m_cancel;
    public Component  m_ok;
    public AgcTextArea  m_text;

    /**
     * Constructs a generic form.
     */
    public AgfTextValueDialog(){

		boolean desmode = AgsSubprogram.getEnvironment() == 3;

        // construct the form components and attach all it's event listeners
        try {
            this.setTransparent(false);
            if( desmode )
            	this.setBackground( new Color(224,224,224) );
            else
            	this.setBackground(Color.lightGray);

            this.setName("AgfTextValueDialog");
            // This size must be set before setupDesMode runs, because it places the bar from
            // getWidth and getHeight.
            this.setBounds(10, 10, 590, 430);

            // construct the component
            m_cancel =  createButton(desmode,GC.getString(5));
            m_cancel.setName("m_cancel");
            this.add(m_cancel);

            // construct the component
            m_ok =  createButton(desmode,GC.getString(4));
            m_ok.setName("m_ok");
            this.add(m_ok);

            // construct the component
            m_text =  new AgcTextArea("", 50, 25, 3);
            m_text.setName("m_text");
            m_text.setBounds(15, 15, 560, 373);
            m_text.setFont(new Font("Helvetica", Font.PLAIN, 12));
            m_text.setEditable(true);
            m_text.setForeground(Color.black);
            m_text.setBackground(Color.white);
            this.add(m_text);

			// The casts hold because createButton returns an AgcButtonImage whenever desmode is
			// true.
			if( desmode )
				this.setupDesMode((AgcButtonImage)m_ok,(AgcButtonImage)m_cancel);
			else {
				m_cancel.setBounds(321, 400, 71, 23);
				m_ok.setBounds(200, 400, 71, 23);
			}
        } catch ( Exception e ) {
            AGC.printStackTrace(e);
        }
        Component tmp[] = {m_text, m_ok, m_cancel};
		this.setTabOrder(tmp);
		this.setDefaultButton(m_ok);
                this.setCancelButton(m_cancel);
    }

    private Component createButton(boolean desmode, String text) {
    	if( !desmode ) {
    		AgcButtonText b = new AgcButtonText();
    		b.setText(text);
    		b.setFont(BUTTON_FONT);
    		b.addActionListener(this);
    		return b;
    	}
    	AgcButtonImage b = new AgcButtonImage();
		b.setText(text);
		b.setFont(DES_BUTTON_FONT);
		b.setHoverMode(true);
		b.setBezeled(false);
		b.setTransparent(true);
		b.addActionListener(this);
		return b;
    }
    
	private void setupDesMode(AgcButtonImage ok, AgcButtonImage cancel) {
		AgcRectangle rect = new AgcRectangle();
		// With the 590 by 430 size, y = 409, so the bar fills the last 21 pixels.
		int y = getHeight() - BUTTON_HEIGHT;
		rect.setBounds(0, y, getWidth(), BUTTON_HEIGHT);
		rect.setBorderStyle(0);
		rect.setTransparent(false);
		agDialog.setDialogSystemColors(rect,ok,cancel);
        this.addControl(rect);

        // Buttons are placed right to left from the form's right edge. If the Cancel text measures
        // 50 pixels, Cancel goes at x = 590 - 70 = 520 with width 62. An OK text of 30 pixels then
        // gives x = 520 - 50 = 470 and width 42, leaving 8 pixels between the buttons and 8 at the
        // right edge.
        int x = getWidth();
        int w = DES_BUTTON_FONT.stringWidth(cancel.getText());
        x -= w + SPACING;
        cancel.setBounds(x, y, w + 2*6,BUTTON_HEIGHT);
        w = DES_BUTTON_FONT.stringWidth(ok.getText());
        x -= w + SPACING;
        ok.setBounds(x, y, w + 2*6,BUTTON_HEIGHT);

	}

    /**
     * Method used to route <b>actionPerformed</b> events.
     */
    public void actionPerformed( ActionEvent evt ){
        Object source =  evt.getSource();
        if (source == m_cancel) {
            this.handle_m_cancel_actionPerformed(evt);
            return;
        }
        if (source == m_ok) {
            this.handle_m_ok_actionPerformed(evt);
            return;
        }
        // Other sources go to the base editor's handling.
        super.actionPerformed(evt);
    }

    /**
     * Performed when the Cancel button is clicked..
     */
    private void handle_m_cancel_actionPerformed (ActionEvent e){
    	// Closes with null instead of the text, so the edited text is discarded.
    	this.closeDialog( null );
    }

    /**
     * Performed when the Ok button is clicked..
     */
    private void handle_m_ok_actionPerformed (ActionEvent e){
    	this.closeDialog( m_text.getText() );
    }

    /**
     * Method to initialize the property value editor
     *
     * @param propertyName the name of the property being displayed
     * @param initialValue the initial value to display
     * @param arg an optional argument used by the object editor
     */
    public boolean init( String propertyName, Object initialValue, Object arg )
    {
        // A non-String initial value throws ClassCastException here; null passes the cast.
        m_text.setText((String)initialValue);
        return true;
    }
}
