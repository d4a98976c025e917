package com.syrorio.rt.gui;

import com.syrorio.rt.atlas.AtBorder;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

/**
 * A border with 4 lines that may be of various thickness.
 *
 */
public class PvBorderLine extends AtBorder
{
    /**
     * Line color.
     */
    public static final Color LINE_COLOR = new Color(100, 100, 100);

    /**
     * Constructor, creating a line border of 1 pixel thickness.
     */
    public PvBorderLine()
    {
        this(LINE_COLOR);
    }

    /**
     * Constructor, creating a line border with 1 pixel thickness.
     */
    public PvBorderLine(Color color)
    {
        this(color, 1, 1, 1, 1);
    }

    /**
     * Constructor
     * @param color the line color
     * @param top thickness of the top line
     * @param left thickness of the left line
     * @param right thickness of the right line
     * @param bottom thickness of the bottom line
     */
    public PvBorderLine(Color color, int top, int left, int right, int bottom)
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
        // A zero or negative size draws nothing.
        if (width > 0 && height > 0)
        {
            g.setColor(m_color);

            // The all-1 case uses drawRect; its width-1 and height-1 keep the outline inside the
            // area.
            if (m_top == 1 && m_left == 1 && m_right == 1 && m_bottom == 1) {
                g.drawRect(x, y, width-1, height-1);
            } else {

                // Lines of zero or negative thickness are skipped. The fills overlap at the
                // corners, so the order does not matter for one color.
                if (0 < m_top)
                    g.fillRect(x, y, width, m_top);

                if (0 < m_left)
                    g.fillRect(x, y, m_left, height);

                if (0 < m_right)
                    g.fillRect(x + width - m_right, y, m_right, height);

                if (0 < m_bottom)
                    g.fillRect(x, y + height - m_bottom, width, m_bottom);
            }
        }
    }

    // The color used to draw the border.
    private Color m_color;

    private int m_top, m_left, m_right, m_bottom;
}
