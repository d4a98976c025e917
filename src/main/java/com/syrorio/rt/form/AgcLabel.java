package com.syrorio.rt.form;

import com.syrorio.rt.atlas.AtBorder;
import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.gui.PvBorderBezel;
import com.syrorio.rt.gui.PvBorderLine;
import com.syrorio.rt.gui.PvFontInstance;
import com.syrorio.rt.util.Assert;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;

/**
 * A label of text. Can be center, left or right justified. Can border.
 * <P>Text string can be changed at runtime with <I>setText()</I>(method).
 */
public class AgcLabel 
extends PvBaseCanvas
{
	public static final int JUSTIFY_LEFT		= 0;	//!< left justified text
	public static final int JUSTIFY_CENTER		= 1;	//!< centered text
	public static final int JUSTIFY_RIGHT		= 2;	//!< right justified text

	public static final int STYLE_NORMAL		= 0;	//!< text is displayed as normally
	public static final int STYLE_DROP_SHADOW	= 1;	//!< text is displayed using drop shadow style
	public static final int STYLE_EMBOSSED		= 2;	//!< text is displayed embossed

	public static final int BORDER_NONE			= 0;	//!< label is drawn without border
	public static final int BORDER_OUTLINE		= 1;	//!< label is drawn outlined - or framed
	public static final int BORDER_LOWERED		= 2;	//!< label is drawn with a lowered style
	public static final int BORDER_RAISED		= 3;	//!< label is drawn with a raised style
	public static final int BORDER_GROOVED		= 4;	//!< label is drawn with a groove (embossed, sunken) style

	public static final String PROPNAME_TEXT = "Text";

	private String m_text;						//!< the text to be displayed
	private Color m_textColor;					//!< color of the text
	private Color m_textShadowColor;			//!< color of text shadow
	private Color m_textHighlightColor;			//!< color of text highlight
	private int m_textStyle;					//!< style of text
	private int m_justification;				//!< text justification (LEFT,CENTER,RIGHT)
	private boolean m_wordwrap;					//!< word wrap over multiple lines
	private int m_style;						//!< border style
	private PvFontInstance m_font;				//!< Font to use for computations

	/**
	 * Create an empty label.
	 */
    public AgcLabel()
    {
		// Define the default colors.
		setForeground(Color.black);
		setTextShadowColor(Color.darkGray);
		setTextHighlightColor(Color.gray);
		setBackgroundColor(Color.lightGray);

		// Use default text style - normal.
		setTextStyle(STYLE_NORMAL);

		// No border for label by default.
		setBorderStyle(BORDER_NONE);

		// Control label has a transparent background.
		setTransparent(true);

		setJustification(AgcLabel.JUSTIFY_LEFT);
		setFont(GC.getDefaultFontInstance());
    }
	
	/**
	 * Create a component with the specified label.
	 * @param text the text to be show by the label.
	 * @param name The name of the control
	 * @param left The X coordinate of the left edge of the control
	 * @param top The Y coordinate of the top edge of the control
	 * @param width The width of the control
	 * @param height The height of the control
	 */
	public AgcLabel(String name, int left, int top, int width, int height,
					String text)
	{
		// All the basic labels are setup.
		this();

		// Use the standard canvas init - this does most of the work!
		super.init(name, left, top, width, height);

		// Now store the label text.
		setText(text);
	}

    public void addPropertyChangeListener( PropertyChangeListener listener) {
		m_helper.addPropertyChangeListener(listener);
	}

    public void removePropertyChangeListener(PropertyChangeListener listener) {
		m_helper.removePropertyChangeListener(listener);
	}

    /**
	 * Returns the string currently being displayed by the label.
	 * @return The displayed text <code>String</code>.
	 */
	public String getText()
	{
		return (m_text);
	}

	/**
	 * Sets the text to be displayed. If <b>text</b> is <code>null</code>,
	 * no text is draw.
	 * @param text The new value for the displayed text
	 */
	public void setText(String text)
	{
		// Source 2 tags the change as coming from a program call rather than from the user;
		// listeners receive it with the property event.
		_setText(text, 2);
	}

	private void _setText(String text, int changeSource)
	{
		String oldText = m_text;
		m_text = text;
		// Damage is recorded and a repaint requested even when the text is unchanged, so a repeat
		// call still redraws the label.
		AtHelper.addDamageRect(this);
	    repaint();	//redraw

	    // Identity is checked first so that setting the same reference, or null over null, fires
	    // nothing; the equals test that follows covers distinct but equal strings, and both must
	    // be non-null before it runs.
	    if (oldText == m_text)
	    	return;	//no reason to fire event

	    if (oldText != null && m_text != null && oldText.equals(m_text))
	    	return;	//no need to fire event

		m_helper.firePropertyChangeEvent(PROPNAME_TEXT, oldText, m_text, changeSource);
	}

	/**
	 * Set the label's font to <b>font</b>.
	 * @param font The new font
	 */
	public void setFont(Font font)
	{
		super.setFont(font);
		// The font instance is cached here because measuring and drawing go through it, not
		// through the AWT font; every later font change must pass through this method to keep the
		// two in step.
		m_font = PvFontInstance.getFontInstance(font);
		AtHelper.addDamageRect(this);
	}

	/**
	 * Returns the text color of the label.
	 * @return The text color value.
	 */
	public Color getTextColor()
	{
		return getForeground();
	}

	public Color getForeground() {
		return m_textColor;
	}

	/**
	 * Sets the color used to display the label's text.
	 * @param textColor The color to be used to display the label text.
	 */
	public void setTextColor(Color textColor)
	{
		setForeground(textColor);
	}

	public void setForeground(Color textColor) {
		m_textColor = textColor;
		AtHelper.addDamageRect(this);
	}

	public Color getTextShadowColor() { return m_textShadowColor; }
	public void setTextShadowColor(Color textShadowColor) {
		m_textShadowColor = textShadowColor;
		AtHelper.addDamageRect(this);
	}

	public Color getTextHighlightColor() { return m_textHighlightColor; }
	public void setTextHighlightColor(Color textHighlightColor) {
		m_textHighlightColor = textHighlightColor;
		AtHelper.addDamageRect(this);
	}

	public int getTextStyle() { return m_textStyle; }
	public void setTextStyle(int textStyle) {
		m_textStyle = textStyle;
		AtHelper.addDamageRect(this);
	}

	/**
	 * Returns the background color of the label.
	 * @return This label's background color
	 */
	public Color getBackgroundColor()
	{
		return getBackground();
	}

	/**
	 * Sets the background color.
	 * @param color The new background color
	 */
	public void setBackgroundColor(Color color)
	{
		setBackground(color);
	}

	/**
	 * Sets the background color. Method is overrideen to insure
	 * the border (if one exists) is set to the same color as the
	 * background.
	 * @param color The new background color
	 */
	public void setBackground(Color color)
	{
		super.setBackground(color);
		// The border is rebuilt because the outline and bezel borders take their colours from the
		// background at the moment they are created, so a new background would otherwise leave the
		// old border colour.
		setBorderStyle(m_style);
	}

	/**
	 * get the text justification of the label
	 * @return <code>int</code> the justification
	 */
	public int getJustification()
	{
		return (m_justification);
	}

	/**
	 * set the text justification of the label
	 * @param justification the justification
	 */
	public void setJustification(int justification)
	{
		m_justification = justification;
		AtHelper.addDamageRect(this);
	}

	public boolean getWordWrap() { return m_wordwrap; }
	public void setWordWrap(boolean wordwrap) {
		m_wordwrap = wordwrap;
		AtHelper.addDamageRect(this);
	}

	//----------------------------------------
	// === BORDER hooks

	/**
	 * Get the border style for the label. The border style can be
	 * outline, lowered, raised or none.
	 * @return the border style
	 */
	public int getBorderStyle()
	{
		return (m_style);
	}

	/**
	 * set the border style for the label
	 * @param style the style to be used on the border: lowered, raised, none
	 */
	public void setBorderStyle(int style)
	{
		m_style = style;

		switch(style)
		{
		case BORDER_NONE:			// no border line
		// Style 5 is handled like BORDER_NONE and clears the border.
		case 5:						// also drawn without border
		case BORDER_OUTLINE:		// border will be added later
			setBorder(style == BORDER_OUTLINE? new PvBorderLine(getBackgroundColor()) : null);
			break;

		case BORDER_RAISED:			// bezel is raised
		case BORDER_GROOVED:		// bezel is sunken/grooved (embossed?)
		case BORDER_LOWERED:		// bezel is sunk below the surface
			// Raised maps to bezel type 0, grooved to 2 and lowered to 1, so the bezel numbers do
			// not follow the BORDER_ constants.
			int bezelType = style == BORDER_RAISED?		0
					:				style == BORDER_GROOVED?		2
					:												1;
			setBorder(new PvBorderBezel(bezelType, getBackgroundColor()));
			break;

		default:
			Assert.condition("Unknown BEZEL border style");
			break;
		}
	}

	//----------------------------------------
	// === accessory functions that deal with 'font'
	//----------------------------------------
	private PvFontInstance getFontInstance()
	{
		// The font instance is created lazily when only the AWT font has been set; it stays null
		// if neither is present.
		if (m_font == null)
		{
			if (getFont() != null)
			{
				setFont(getFont());
			}
		}

		return m_font;
	}

	//----------------------------------------
	// --- Sizing Hooks

	//*****************************************
	public Dimension getPreferredSize()
	//*****************************************
	{
		// Account for the font amount of "padding".
		PvFontInstance fontInstance = getFontInstance();

		// A width of -1 leaves the width to the layout. The height is the tallest glyph plus one
		// pixel above and below, so a 14-pixel font asks for a height of 16.
		return new Dimension(-1, fontInstance.getMaxHeight() + 2);
	}

	//*****************************************
	public Dimension getMinimumSize()
	//*****************************************
	{
		return (getPreferredSize());
	}

	//----------------------------------------
    // === Drawing hooks

	//****************************************
    public void clientPaint(Graphics g)		// PvBaseCanvas override
	//****************************************
	{
		Rectangle bounds = bounds();

		// Fill the background if the control is not transparent.
		if (getTransparent() == false)
		{
			// Get the client area and clear it to the background color.
			Rectangle rect = new Rectangle(0, 0, bounds.width, bounds.height);

			AtBorder border = (AtBorder)getBorder();

			// If there was border then account for it here.
			if (border != null)
			{
				// Only the left and top margins are used, and grow shrinks both sides by them, so
				// the fill assumes a symmetric border.
				rect.grow(-border.getLeftMargin(), -border.getTopMargin());
			}

			g.setColor(getBackground());
			g.fillRect(rect.x, rect.y, rect.width, rect.height);
		}

		// Shrink the text area by one pixel in each direction.
		bounds.width--;
		bounds.height--;

		PvFontInstance fontInstance = getFontInstance();
		// The early return comes after the background fill so a label with null text is still
		// cleared when it is opaque.
		if (fontInstance == null
		|| m_text == null
		|| isVisible() == false) {
			return;
	    }

		// Map the label justification to the font drawing flags.
		int justification = 0;
		switch (m_justification)
		{
			case JUSTIFY_CENTER:
				justification = 1;
				break;

			case JUSTIFY_RIGHT:
				justification = 2;
				// The right edge is pulled in by the shadow offset, 2 pixels for a drop shadow and
				// 1 for embossing, so the offset copy is not clipped at the border.
				if (m_textStyle == STYLE_DROP_SHADOW)
{
					bounds.width -= 2;
}
				else if (m_textStyle == STYLE_EMBOSSED)
{
					bounds.width -= 1;
}
				break;
		}

		if (m_wordwrap) {
			// With word wrap the 0x60 flags are added; otherwise flag 4 is used. They combine with
			// the justification values 0, 1 or 2 into a single drawString argument.
			justification |= 0x60;
		} else {
			justification |= 4;
		}

		// Adjust the bounds to account for the border.
		bounds.y = 1;
		bounds.x = 1;

		if (getBorder() != null)
{
			// A border reserves 4 pixels on the left and 8 in all, so a 100-pixel label keeps 91
			// pixels for text after the one-pixel shrink.
			bounds.x = 4;
			bounds.width -= 8;
		}

		// Draw the text layers for the chosen text style.
		switch (m_textStyle)
		{
			case STYLE_NORMAL:
				fontInstance.drawString(g, null, m_textColor, null, m_text, bounds, justification);
				break;

			case STYLE_EMBOSSED:
				// The shadow is drawn at (+1,+1) and the highlight at (-1,-1), and then the bounds
				// are moved back to zero offset so the face is drawn last, on top of both.
				bounds.translate(1, 1);
				fontInstance.drawString(g, null, m_textShadowColor, null, m_text, bounds, justification);
				bounds.translate(-2, -2);
				fontInstance.drawString(g, null, m_textHighlightColor, null, m_text, bounds, justification);
				bounds.translate(1, 1);
				fontInstance.drawString(g, null, m_textColor, null, m_text, bounds, justification);
				break;

			case STYLE_DROP_SHADOW:
				bounds.translate(2, 2);
				fontInstance.drawString(g, null, m_textShadowColor, null, m_text, bounds, justification);
				bounds.translate(-2, -2);
				fontInstance.drawString(g, null, m_textColor, null, m_text, bounds, justification);
				break;
	    }

	    // The text is drawn once more at the final bounds, in grey when disabled, so it sits over
	    // whatever the style pass drew.
	    if (isEnabled())
{
			fontInstance.drawString(g, null, m_textColor, null, m_text, bounds, justification);
}
		else
{
			fontInstance.drawString(g, null, Color.gray, null, m_text, bounds, justification);
}
	}

	public void setEnabled(boolean enabled)
	{
		super.setEnabled(enabled);
		// invalidate marks the layout for update after the enabled or visible state changes;
		// clientPaint reads both states, choosing grey text and skipping drawing when hidden.
		invalidate();
	}

	public void setVisible(boolean visible)
	{
		super.setVisible(visible);
		invalidate();
	}
}
