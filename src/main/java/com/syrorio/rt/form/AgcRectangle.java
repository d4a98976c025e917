package com.syrorio.rt.form;

import com.syrorio.rt.atlas.AtHelper;
import com.syrorio.rt.gui.AgoFontIdentifier;
import com.syrorio.rt.gui.GC;
import com.syrorio.rt.gui.PvFontInstance;
import com.syrorio.rt.util.StringMisc;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/** Form component that is just a Rectangle.  This is useful particularly
 * when drawn around group of components to create a visual association.
 */
public class AgcRectangle  extends PvBasePanel
{
	/** Rectangle has no border.
	 */	
	public static final int BORDER_NONE		= 0;
	/** Rectangle has outline border.
	 */	
	public static final int BORDER_OUTLINE		= 1;
	/** Rectangle has lowered border.
	 */	
	public static final int BORDER_LOWERED		= 2;
	/** Rectangle has raised border.
	 */	
	public static final int BORDER_RAISED		= 3;
	/** Rectangle has grooved border.
	 */	
	public static final int BORDER_GROOVED		= 4;

	/**
	 * Uses defaults of no text and BORDER_GROOVED.
	 */
	public AgcRectangle()
	{
		this(null, Color.black, BORDER_GROOVED, Color.lightGray);
	}
	/**
	 * Create a rectangle that is transparent to the form's dialog area.
	 * @param border style of rectangle border.
	 * @see AgcRectangle#BORDER_NONE
	 * @see AgcRectangle#BORDER_OUTLINE
	 * @see AgcRectangle#BORDER_LOWERED
	 * @see AgcRectangle#BORDER_RAISED
	 * @see AgcRectangle#BORDER_GROOVED
	 */
	public AgcRectangle(String name, int x, int y, int width, int height, int border)
	{
		this(null, Color.black, border, Color.lightGray);
		// The delegated constructor sets text, colors and border first; init then applies the name
		// and bounds on top of those defaults.
		super.init(name, x, y, width, height);
	}
	/**
	 * Create a rectangle that is transparent to the form's dialog area.
	 * @param text label text displayed in the top of rectangle, or null
	 * @param textcolor text color
	 * @param borderstyle border style
	 * @param backgroundcolor background of rectangle
	 */
	public AgcRectangle(String text, Color textcolor, int borderstyle, Color backgroundcolor)
	{
		setTransparent(true);
		setFontIdentifier(GC.getDefaultFontIdentifier());
		setText(text);
		setForeground(textcolor);
		setBorderStyle(borderstyle);
		setColor(backgroundcolor);
	}
	/**
	 * Get the text label string.
	 * @return the label text, or blank if none
	 */
	public String getText() 
	{
		if (m_text == null)
			return("");
		return(m_text);
	}
	/** Set the text to display in border. Use null to display
	 * no text.
	 * @param text new text value
	 */
	public void setText(String text)
	{
	    // Empty text is stored as null, so paint and drawLine only have to test for null to decide
	    // whether a gap is left in the top edge.
	    if (StringMisc.isEmpty(text))
			m_text = null;
		else
			m_text = text;
		setupTextBounds();
		AtHelper.addDamageRect(this);
	}
	/**
	 * Get the color used for drawing text.
	 * @return current text color
	 * @see #setTextColor
	 */
	public Color getTextColor()
	{
		return (getForeground());
	}
	public Color getForeground()
	{
		return m_textColor;
	}
	/**
	 * Set the color for drawing text.
	 * @param color the new text color
	 */
	public void setTextColor(Color color)
	{
		setForeground(color);
	}
	public void setForeground(Color color)
	{
		m_textColor = color;
		AtHelper.addDamageRect(this);
	}
	/**
	 * Sets the rectangle-fill color.
	 * @param color new background color of the rectangle
	 */
	public void setBackground(Color color)
	{
		setColor(color);
	}
	public void setFontIdentifier(AgoFontIdentifier fontId)
	{
		super.setFontIdentifier(fontId);
		setupTextBounds();
		AtHelper.addDamageRect(this);
	}
	
	/**
	 * Get the color used to fill the inside of the rectangle.
	 * @return the current color
	 */
	public Color getColor() 
	{
		return (m_borderBaseColor);
	}
	/**
	 * Sets the rectangle-fill color.
	 * @param color new color of the rectangle
	 */
	public void setColor(Color color) 
	{
		m_borderBaseColor = color;
		// The light and dark shades are derived only here, so a border style chosen before any
		// color still needs setColor to run. A null color throws here.
		m_borderLightColor = color.brighter();
		m_borderDarkColor = color.darker();

		// Border colors are cached in m_borderColors, so every change to the base color or style
		// must rebuild them before the next paint.
		setupBorderColors();
		AtHelper.addDamageRect(this);
	}
	/**
	 * Returns the border type of the rectangle.
	 * @return the border type
	 */
	public int getBorderStyle() 
	{
		return (m_borderStyle);
	}
	/** 
	 * Sets the border type of the rectangle.
	 * @param style the new border type
	 * @see AgcRectangle#BORDER_NONE
	 * @see AgcRectangle#BORDER_OUTLINE
	 * @see AgcRectangle#BORDER_LOWERED
	 * @see AgcRectangle#BORDER_RAISED
	 * @see AgcRectangle#BORDER_GROOVED
	 */
	public void setBorderStyle(int style) 
	{
		m_borderStyle = style;
		setupBorderColors();
		AtHelper.addDamageRect(this);
	}
	// the text position
	private Rectangle m_textBounds = new Rectangle();
	// gets text position and adjusts to fit best
	private void setupTextBounds()
	{
		// The label always starts 10 pixels in from the left edge; drawLine leaves a gap from x-3
		// to x+width+2 around it.
		m_textBounds.x = 10;
		m_textBounds.y = 0;

		if (StringMisc.isEmpty(m_text))
		{
			m_textBounds.width = 0;
			m_textBounds.height = 0;
		}
		else
		{
			PvFontInstance fi = PvFontInstance.getFontInstance(getFont());
			m_textBounds.width = fi.stringWidth(m_text);
			// Only the ascent is used, so the string baseline sits at that height and the top
			// border line runs through the middle of the label.
			m_textBounds.height = fi.getMaxAscent();
		}
	}
	// picks the colors of the outer and inner border lines for the current style
	private void setupBorderColors()
	{
		if (m_borderColors == null)
			m_borderColors = new Color[4];

		// An unknown style matches no case and leaves the previous colors in place.
		switch (m_borderStyle)
		{
		case BORDER_NONE:
			m_borderColors[0] = null;
			m_borderColors[1] = null;
			m_borderColors[2] = null;
			m_borderColors[3] = null;
			break;
		// Outline draws only the outer ring (slots 0 and 3); slots 1 and 2 are the inner ring.
		case BORDER_OUTLINE:
			m_borderColors[0] = m_borderBaseColor;
			m_borderColors[1] = null;
			m_borderColors[2] = null;
			m_borderColors[3] = m_borderBaseColor;
			break;
		case BORDER_LOWERED:
			m_borderColors[0] = Color.black;
			m_borderColors[1] = m_borderDarkColor;
			m_borderColors[2] = m_borderBaseColor;
			m_borderColors[3] = m_borderLightColor;
			break;
		case BORDER_RAISED:
			m_borderColors[0] = m_borderLightColor;
			m_borderColors[1] = m_borderBaseColor;
			m_borderColors[2] = m_borderDarkColor;
			m_borderColors[3] = Color.black;
			break;
		case BORDER_GROOVED:
			m_borderColors[0] = m_borderDarkColor;
			m_borderColors[1] = m_borderLightColor;
			m_borderColors[2] = m_borderDarkColor;
			m_borderColors[3] = m_borderLightColor;
			break;
		}
	}
	private static final int TOP	= 1;
	private static final int LEFT	= 2;
	private static final int BOTTOM	= 3;
	private static final int RIGHT	= 4;
	private int m_borderStyle;
	private Color  m_borderBaseColor;
	private Color  m_borderLightColor;
	private Color  m_borderDarkColor;
	private Color m_borderColors[];
	private String m_text;
	private Color m_textColor;

	public void clientPaint(Graphics g, Rectangle clip)
	{
		Rectangle bounds = getBounds();

		if (!getTransparent())
		{
			g.setColor(m_borderBaseColor);
			g.fillRect(0, 0, bounds.width, bounds.height);
		}
		
		if (m_text != null)
		{
			g.setColor(m_textColor);
			g.setFont(getFont());
			// drawString positions by baseline, so adding the ascent height puts the top of the
			// glyphs at y 0.
			g.drawString(m_text, m_textBounds.x, m_textBounds.y + m_textBounds.height);
		}
		// Slots 0 and 1 color the top and left edges at offsets 0 and 1; slots 2 and 3 color the
		// bottom and right edges at offsets 1 and 0. A null slot skips that ring.
		if (m_borderColors[0] != null)
		{
			g.setColor(m_borderColors[0]);
			drawLine(g, bounds, TOP, 0);
			drawLine(g, bounds, LEFT, 0);
		}
		if (m_borderColors[1] != null)
		{
			g.setColor(m_borderColors[1]);
			drawLine(g, bounds, TOP, 1);
			drawLine(g, bounds, LEFT, 1);
		}
		if (m_borderColors[2] != null)
		{
			g.setColor(m_borderColors[2]);
			drawLine(g, bounds, BOTTOM, 1);
			drawLine(g, bounds, RIGHT, 1);
		}
		if (m_borderColors[3] != null)
		{
			g.setColor(m_borderColors[3]);
			drawLine(g, bounds, BOTTOM, 0);
			drawLine(g, bounds, RIGHT, 0);
		}
	}

	private void drawLine(Graphics g, Rectangle bounds, int side, int offset)
	{
		// For a grooved border, the outer top and left lines stop one pixel short on their far
		// ends regardless of offset, so the light outer bottom and right lines are not overdrawn
		// there.
		int groveb = (m_borderStyle == BORDER_GROOVED) ? 1 : offset;
		// The top edge is lowered to half the text height plus 1, so with an ascent of 12 the top
		// line sits at y 7 and the left and right lines start there as well.
		int topheight = (m_text == null) ? 0 : ((m_textBounds.height / 2) + 1);
		switch (side)
		{
		case TOP:
			if (m_text != null)
			{
				g.drawLine(offset, topheight + offset, m_textBounds.x - 3, topheight + offset);
				g.drawLine(m_textBounds.x + m_textBounds.width + 2, topheight + offset, bounds.width - groveb - 1, topheight + offset);
			}
			else
				g.drawLine(offset, topheight + offset, bounds.width - groveb - 1, topheight + offset);
			break;
		case LEFT:
			g.drawLine(offset, topheight + offset, offset, bounds.height - groveb - 1);
			break;
		case BOTTOM:
			g.drawLine(groveb, bounds.height - offset - 1, bounds.width - offset - 1, bounds.height - offset - 1);
			break;
		case RIGHT:
			g.drawLine(bounds.width - offset - 1, topheight + groveb, bounds.width - offset - 1, bounds.height - offset - 1);
			break;
		}
	}
}
