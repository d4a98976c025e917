package com.syrorio.rt.gui;

import com.syrorio.rt.atlas.AtBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * The AtBorder class that draws a horizontal line on the
 * top and bottom of its subject.
 */
public class PvBorderLineTopBottom extends AtBorder
{
    /**
     * Line color.
     */
    public static final Color LINE_COLOR = new Color(100, 100, 100);

    /**
     * Constructor, creating a line border of 1 pixel thickness.
     */
    public PvBorderLineTopBottom()
    {
        this(LINE_COLOR);
    }

    /**
     * Constructor, creating a line border with 1 pixel thickness.
     */
    public PvBorderLineTopBottom(Color color)
    {
        // Four margins of 1 inset each line by one pixel on every side.
        this(color, 1, 1, 1, 1);
    }

    /**
     * Constructor
     * @param color the line color
     * @param top the top margin
     * @param left the left margin
     * @param right the right margin
     * @param bottom the bottom margin
     */
    public PvBorderLineTopBottom(Color color, int top, int left, int right, int bottom)
    {
        m_color = color;
        m_top = top;
        m_left = left;
        m_right = right;
        m_bottom = bottom;
    }

    // ------------------------------------------------------------------------
    //
    // Object interface
    //
    // ------------------------------------------------------------------------

    /**
     * @return the color used.
     */
    public Color getColor()
    {
        return m_color;
    }

    /**
     * Sets the color used.
     * @param color the color used.
     */
    public void setColor(Color color)
    {
        m_color = color;
    }

    /**
     * @return the size of the border
     */
    public int getTopMargin()
    {
        return m_top;
    }

    /**
     * @return the size of the border
     */
    public int getLeftMargin()
    {
        return m_left;
    }

    /**
     * @return the size of the border
     */
    public int getRightMargin()
    {
        return m_right;
    }

    /**
     * @return the size of the border
     */
    public int getBottomMargin()
    {
        return m_bottom;
    }

    /**
     * Paints the border for the specified component with the specified position and size, and
     * with this border.
     * @param c the component for which this border is being painted
     * @param g the paint graphics
     * @param x the x position of the painted border
     * @param y the y position of the painted border
     * @param width the width of the painted border
     * @param height the height of the painted border
     */
    public void drawBorder(Component c,
                           Graphics g,
                           int x,
                           int y,
                           int width,
                           int height)
    {
        if (width > 0 && height > 0)
        {
            g.setColor(m_color);
            // The margins inset the line rather than setting its thickness; each line is one
            // pixel. For example, left=1 and right=1 at width 10 draw from x+1 to x+9.
            g.drawLine(x + m_left, y + m_top, x + width - m_right, y + m_top);
            // The bottom line sits m_bottom pixels above y+height, so bottom=1 puts it at the row
            // y+height-1.
            g.drawLine(x + m_left, y + height - m_bottom, x + width - m_right, y + height - m_bottom);
        }
    }

    // The color used to draw the border.
    private Color m_color;

    private int m_top, m_left, m_right, m_bottom;
}
