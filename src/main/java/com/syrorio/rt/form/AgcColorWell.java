package com.syrorio.rt.form;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

/**
A control that just shows a color.
*/
public class AgcColorWell extends PvBaseCanvas
{
/**
Current color.
*/
private Color		m_color;

/**
Color that is considered invisible - if the current color is close to this color
then we'll draw a border as well.
*/
private Color		m_invisibleColor;

/**
The color to draw a border with if the current color is close to the invisible color.
*/
private Color		m_borderColor;

/**
Whether the color is considered invisible.
*/
private boolean		m_invisible;

public AgcColorWell()
{
}

/**
Constructor.
*/
public AgcColorWell(String name, int x, int y, int width, int height, Color color)
{
	super.init(name, x, y, width, height);
	setColor(color);
}

/**
Get the color.
*/
public Color getColor()
{
	return m_color;
}

/**
Set the color.
@param color New color or null for no color
*/
public void setColor(Color color)
{
	m_color = color;
	checkInvisible();
	repaint();
}

/**
Set the invisible color and border color.
@param invisibleColor Color that is considered invisible or null for none
@param borderColor Border color
*/
public void setInvisibleColor(Color invisibleColor, Color borderColor)
{
	m_invisibleColor = invisibleColor;
	m_borderColor = borderColor;
	checkInvisible();
	repaint();
}

private void checkInvisible()
{
	// Counts as invisible when the summed RGB distance is below 10. For example, (250,250,250)
	// against white differs by 15 and does not count, while (253,253,253) differs by 6 and does.
	m_invisible = (m_color != null
		&& m_invisibleColor != null
		&& (Math.abs(m_color.getRed() - m_invisibleColor.getRed())
			+ Math.abs(m_color.getGreen() - m_invisibleColor.getGreen())
			+ Math.abs(m_color.getBlue() - m_invisibleColor.getBlue())) < 10);
}

/**
Paint the color.
*/
public void clientPaint(Graphics g)
{
	Rectangle b = bounds();
	// A null color means nothing is filled.
	if(m_color != null)
	{
		g.setColor(m_color);
		g.fillRect(0, 0, b.width, b.height);
	}
	if(m_invisible)
	{
		g.setColor(m_borderColor);
		// The rectangle is inset by 1 so that its right and bottom edges fall inside the bounds.
		g.drawRect(0, 0, b.width - 1, b.height - 1);
	}
}
}
