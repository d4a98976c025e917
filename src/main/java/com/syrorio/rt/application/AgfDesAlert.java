package com.syrorio.rt.application;

import com.syrorio.rt.form.AgcButtonImage;
import com.syrorio.rt.form.AgcRectangle;
import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.gui.PvFontInstance;

import java.awt.Color;
import java.awt.Component;

/**
  * Alert message box with a colored button bar and flat hover buttons.
  * <p>
  * The text of the button pressed becomes the dialog's result.
  *
  */
class AgfDesAlert extends AgfAlert
{
	/* Font used by buttons */
	private final static AgoFontIdentifier DES_BUTTON_FONT_ID = new AgoFontIdentifier("Helvetica", 1, 16);
	private final static PvFontInstance DES_BUTTON_FONT = GC.getFontManager().create(DES_BUTTON_FONT_ID);
	private final static int BUTTON_HEIGHT = 21;


	/**
	  * Create a new alert dialog with its colors and spacing
	  */
	protected AgfDesAlert()
	{
		// These values replace the base alert's colors and spacing; the larger space below the
		// label leaves room for the button bar.
		m_bkGroundColor = new Color(224, 224, 224);
		m_spaceBelowLabel = 41;
		m_buttonSpacing = 5;
		m_minFormHeight = 210;
	}

	/**
	  * Initialize the dialog with the title text, a message and the
	  * button labels, then add the button bar.
	  */
	protected void init(String title, String message, String label1, String label2, String label3)
	{
		super.init(title, message, label1, label2, label3);

		AgcRectangle buttonArea = new AgcRectangle();
		// The bar sits at the bottom of the dialog as sized by the base init, so it must be added
		// after super.init runs.
		buttonArea.setBounds(0, getSize().height - BUTTON_HEIGHT, 420, BUTTON_HEIGHT);
		buttonArea.setBorderStyle(0);
		buttonArea.setTransparent(false);

		agDialog.setDialogSystemColors(buttonArea, null, null);
		addControl(buttonArea);
	}

	/**
	  *	Create and return a button using the given parameters.
	  */
	protected Component createButton(String name, String label)
	{
		AgcButtonImage button = new AgcButtonImage();
		button.setName(name);
		button.setText(label);
		button.setFontIdentifier(DES_BUTTON_FONT_ID);
		button.setHoverMode(true);
		button.setBezeled(false);
		button.setTransparent(true);
		button.setImagePosition(1);
		button.addActionListener(this);

		agDialog.setDialogSystemColors(null, button, null);

		// Width is the label's pixel width in the button font plus 12 for padding, and height
		// matches the 21-pixel button bar.
		button.setSize(DES_BUTTON_FONT.stringWidth(label) + 12, 21);

		return button;
	}

	/**
	  * This method is called when one of the buttons on the dialog has
	  * been pressed. The dialog is closed with the text of the pressed
	  * button.
	  */
	protected boolean closeFromButton(Object button)
	{
		if (button instanceof AgcButtonImage)
		{
			// The dialog's result is the button's label text, so callers compare against the
			// labels they passed in.
			closeDialog(((AgcButtonImage)button).getText());
			return true;
		}

		// Anything other than an image button leaves the dialog open.
		return false;
	}
}
